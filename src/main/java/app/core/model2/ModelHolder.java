/*
 * Wraps a single DeviceConnection field that is exposed through a read-only getter.
 */
package app.core.model2;

import app.core.connection.DeviceConnection;

public class ModelHolder
{

    private DeviceConnection model;

    public final DeviceConnection getModel()
    {
        return model;
    }

}
