package app.core.connection;

/**
 * How a phone reaches the device server: USB (through ADB to the loopback address) or the network.
 */
public enum ConnectionType {
    UNKNOWN,
    USB,
    WIFI
}
