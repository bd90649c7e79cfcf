package app;

import app.core.MainJavaFXApp;
import app.core.log.Logger;
import app.core.text.AppPaths;

import java.io.File;
import java.nio.file.Files;

public class WindowsFuncJNI {
   public native void doMediaVolumeUp();

   public native void doMediaVolumeDown();

   public native void doMediaVolumeMute();

   public native void doMediaNextTrack();

   public native void doMediaPreviousTrack();

   public native void doMediaStop();

   public native void doMediaPlayPause();
   
   public native void doRawKeyPressUpV2(int keyCode, int repeatCount);
   
   public native void doRawKeyPressDownV2(int keyCode, int repeatCount);

   /** JSON arrays of the audio devices as WindowsAudioController.updateOutputs/updateInputs read them. */
   public native String getAudioOutputs();

   public native String getAudioInputs();

   /** Changes a device's volume by percent points; sourceType 0 output, 1 input. */
   public native void doAudioSourceVolume(String deviceId, int sourceType, int volume);

   /** state 0 toggle, 1 mute, 2 unmute; sourceType 0 output, 1 input. */
   public native void doAudioSourceMute(String deviceId, int sourceType, int state);

   static {
      boolean isFail = false;
      try {
      	// The library is read from the app directory but loaded from a copy in the temp directory,
      	// so the process holds the temp file and not the one under appDir.
      	File dllFile = new File(MainJavaFXApp.appDir+"TouchPortalLib2.dll");
      	File tmpDllFile = new File(AppPaths.getTempDir()+File.separator+"tmp_TouchPortalLib2.dll");
      	System.err.println("Origin: "+dllFile.getAbsolutePath());
      	System.err.println("Temp: "+tmpDllFile.getAbsolutePath());
      	
      	// A missing source DLL skips the copy and goes straight to the library-path load below.
      	if(dllFile.exists()) {
	      	// Files.copy without options throws FileAlreadyExistsException when the target exists,
	      	// so any leftover copy from an earlier run is removed first.
	      	if(tmpDllFile.exists()) {
	      		System.err.println("Deleting previous cached dll");
	      		tmpDllFile.delete();
	      	}
	      	
      		System.err.println("Creating tmp dll");
      		Files.copy(dllFile.toPath(), tmpDllFile.toPath());
      		System.err.println("Loading dll...");
      		System.load(tmpDllFile.getAbsolutePath());
      		
      	} else {
      		isFail = true;
      	}
      	
      } catch(Error e) {
      	Logger.getInstance().logError("System", "DLL Load Error: "+e.getMessage());
      	Logger.getInstance().logError("System", "DLL Load Error: "+e.toString());
      	isFail = true;
      } catch(Exception e) {
      	Logger.getInstance().logError("System", "DLL Load Ex: "+e.getMessage());
      	Logger.getInstance().logError("System", "DLL Load Ex: "+e.toString());
      	isFail = true;
      }
      // If this load also fails, the class still initializes, and each native method throws
      // UnsatisfiedLinkError when it is called.
      if(isFail) {
      	// Loading the copied dll did not work, fall back to the library path
      	System.err.println("Force loading dll");
      	Logger.getInstance().logError("System", "Forcing DLL load...");
      	
      	try {
			System.loadLibrary("TouchPortalLib2");
		} catch (Error e) {
			Logger.getInstance().logError("System", "DLL Force Load Error: "+e.getMessage());
	      	Logger.getInstance().logError("System", "DLL Force Load Error: "+e.toString());
		} catch (Exception e) {
			Logger.getInstance().logError("System", "DLL Force Load Ex: "+e.getMessage());
	      	Logger.getInstance().logError("System", "DLL Force Load Ex: "+e.toString());
		}
      }
   }
}
