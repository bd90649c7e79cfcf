package app.core.model3;

import app.events2.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One IPv4 address of a network interface of this computer, as offered in the IP bar of the main
 * window. Its text is the address the phone connects to; the chosen one is kept in Settings under
 * "usedNetworkInterface".
 */
public final class NetworkInterfaceInfo {

    private final String address;

    public NetworkInterfaceInfo(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }

    /** The IPv4 addresses of the interfaces that are up, leaving out loopback and virtual ones. */
    public static ArrayList<NetworkInterfaceInfo> getNetworkInterfaces() {
        ArrayList<NetworkInterfaceInfo> list = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        list.add(new NetworkInterfaceInfo(a.getHostAddress()));
                    }
                }
            }
        } catch (Exception e) {
            // no interface list: the IP bar stays empty
        }
        return list;
    }

    /**
     * The entry whose text the given one starts with, so a combo box entry "address (port)" finds
     * its interface; null when none matches.
     */
    public static NetworkInterfaceInfo findByName(String name) {
        if (name == null) {
            return null;
        }
        for (NetworkInterfaceInfo info : getNetworkInterfaces()) {
            if (name.equals(info.toString()) || name.startsWith(info.toString() + " (")) {
                return info;
            }
        }
        return null;
    }

    /** The interface stored as chosen when it is still there, else the first one; null if none. */
    public static NetworkInterfaceInfo getSelectedInterface() {
        ArrayList<NetworkInterfaceInfo> list = getNetworkInterfaces();
        NetworkInterfaceInfo chosen = findByName(Settings.getInstance().getString("usedNetworkInterface", ""));
        if (chosen != null) {
            return chosen;
        }
        return list.isEmpty() ? null : list.get(0);
    }
}
