package app.lightroom;

import app.core.state.StateInfo;
import app.frames.Messages;

/**
 * The Lightroom states that LightroomBridge fills from the plug-in's messages (STATE_, global text
 * states listed under "Lightroom") and the local values it hands to the image-changed and modify
 * events (EVENT_, kept in the event's store under their "$local{...}" key).
 */
public final class LightroomState {

	public static final StateInfo STATE_MODIFY = global("lr_modify", "LightroomStates.modify");
	public static final StateInfo STATE_CATALOG = global("lr_catalog", "LightroomStates.catalog");
	public static final StateInfo STATE_PATH = global("lr_image_path", "LightroomStates.path");
	public static final StateInfo STATE_WIDTH = global("lr_image_width", "LightroomStates.width");
	public static final StateInfo STATE_HEIGHT = global("lr_image_height", "LightroomStates.height");
	public static final StateInfo STATE_RATING = global("lr_image_rating", "LightroomStates.rating");
	public static final StateInfo STATE_ASPECT_RATIO = global("lr_image_aspect_ratio", "LightroomStates.aspect_ratio");
	public static final StateInfo STATE_SHUTTER_SPEED = global("lr_image_shutter_speed", "LightroomStates.shutter_speed");
	public static final StateInfo STATE_APERTURE = global("lr_image_aperture", "LightroomStates.aperture");
	public static final StateInfo STATE_ISO = global("lr_image_iso", "LightroomStates.iso");
	public static final StateInfo STATE_FOCAL_LENGTH = global("lr_image_focal_length", "LightroomStates.focal_length");
	public static final StateInfo STATE_ALTITUDE = global("lr_image_altitude", "LightroomStates.altitude");
	public static final StateInfo STATE_LATITUDE = global("lr_image_latitude", "LightroomStates.latitude");
	public static final StateInfo STATE_LONGITUDE = global("lr_image_longitude", "LightroomStates.longitude");
	public static final StateInfo STATE_KEYWORDS = global("lr_image_keywords", "LightroomStates.keywords");
	public static final StateInfo STATE_FILE_FORMAT = global("lr_image_file_format", "LightroomStates.file_format");
	public static final StateInfo STATE_DATE_TIME = global("lr_image_date_time", "LightroomStates.date_time");
	public static final StateInfo STATE_VIRTUAL_COPY = global("lr_image_virtual_copy", "LightroomStates.virtual_copy");

	public static final StateInfo EVENT_MODIFY = local("LightroomModify", "LightroomStates.modify");
	public static final StateInfo EVENT_PATH = local("LightroomImagePath", "LightroomStates.path");
	public static final StateInfo EVENT_WIDTH = local("LightroomImageWidth", "LightroomStates.width");
	public static final StateInfo EVENT_HEIGHT = local("LightroomImageHeight", "LightroomStates.height");
	public static final StateInfo EVENT_RATING = local("LightroomImageRating", "LightroomStates.rating");
	public static final StateInfo EVENT_ASPECT_RATIO = local("LightroomImageAspectRatio", "LightroomStates.aspect_ratio");
	public static final StateInfo EVENT_SHUTTER_SPEED = local("LightroomImageShutterSpeed", "LightroomStates.shutter_speed");
	public static final StateInfo EVENT_APERTURE = local("LightroomImageAperture", "LightroomStates.aperture");
	public static final StateInfo EVENT_ISO = local("LightroomImageIso", "LightroomStates.iso");
	public static final StateInfo EVENT_FOCAL_LENGTH = local("LightroomImageFocalLength", "LightroomStates.focal_length");
	public static final StateInfo EVENT_ALTITUDE = local("LightroomImageAltitude", "LightroomStates.altitude");
	public static final StateInfo EVENT_LATITUDE = local("LightroomImageLatitude", "LightroomStates.latitude");
	public static final StateInfo EVENT_LONGITUDE = local("LightroomImageLongitude", "LightroomStates.longitude");
	public static final StateInfo EVENT_KEYWORDS = local("LightroomImageKeywords", "LightroomStates.keywords");
	public static final StateInfo EVENT_FILE_FORMAT = local("LightroomImageFileFormat", "LightroomStates.file_format");
	public static final StateInfo EVENT_DATE_TIME = local("LightroomImageDateTime", "LightroomStates.date_time");
	public static final StateInfo EVENT_VIRTUAL_COPY = local("LightroomImageIsVirtualCopy", "LightroomStates.virtual_copy");

	private LightroomState() {
	}

	private static StateInfo global(String id, String labelKey) {
		StateInfo state = new StateInfo(id, Messages.getString(labelKey));
		state.type = 1;
		state.category = "Lightroom";
		return state;
	}

	private static StateInfo local(String name, String labelKey) {
		String id = "$local{" + name + "}";
		StateInfo value = new StateInfo(id, Messages.getString(labelKey));
		value.type = 1;
		value.placeholder = id;
		return value;
	}
}
