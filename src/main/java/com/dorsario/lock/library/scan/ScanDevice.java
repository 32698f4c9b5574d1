/*
 * Describes one Bluetooth device seen by a scan: its name, address, platform device object and a
 * ring of its last 30 RSSI readings. Scanners create it on first sighting, then push readings with
 * setRssi and refresh the timestamp that DeviceScanner uses for eviction. Equality depends only on
 * name and address. The Parcelable methods let it travel in Intents.
 */
package com.dorsario.lock.library.scan;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ScanDevice implements Parcelable {

    public static final int MAX_LEN = 30;

    String name;
    String address;
    int[] rssiArray;
    /**
     * Next slot to write; it wraps to 0 after slot 29.
     */
    int rssiIndex;
    long timestamp;
    public BluetoothDevice device;
    long lastTime;


    public ScanDevice(String name, String address, int rssi, long timestamp) {
        this.name = name;
        this.address = address;
        this.timestamp = timestamp;
        this.rssiArray = new int[MAX_LEN];
        this.rssiIndex = 0;
        setRssi(rssi);
        // Runs after the first reading is stored and rewrites name in place.
        name();
    }

    private String name(){
        try {
            int len = this.name.length();
            // Only names of 5 to 15 characters whose fifth character is 'G' are rewritten, and
            // replace changes every 'G' in them: "ABCDG12" becomes "ABCD000CBF12". A null name
            // throws inside the try and stays null.
            if(len<16 && len>4){
                if(this.name.charAt(4) == 'G'){
                    this.name = this.name.replace("G","000CBF");
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return this.name;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        int len = rssiIndex;
        // Averages only the filled slots until the ring first wraps, then all 30. Example:
        // readings -50, -60 and -71 leave rssiIndex 3 and slot 4 empty, so the total -181 is
        // divided by 3, giving -60 by integer division toward zero.
        if (rssiIndex < MAX_LEN - 1 && rssiArray[rssiIndex + 1] == 0) {
            len = rssiIndex;
        } else {
            len = MAX_LEN;
        }
        int total = 0;
        for (int i = 0; i < len; i++) {
            total += rssiArray[i];
        }
        return total / len;
    }

    public int getBeaconRssi(){
        // The most recent reading, or 100 whenever rssiIndex is 0.
        int res = 100;
        int len = rssiIndex -1;
        if(len<0){
            res = 100;
        } else {
            res = rssiArray[len];
        }

        return res;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRssi(int rssi) {
        // Once 30 readings are stored, each new one overwrites the oldest.
        rssiArray[rssiIndex++] = rssi;
        if (rssiIndex == MAX_LEN) {
            rssiIndex = 0;
        }
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
    @Override
    public String toString() {
        return "ScanDevice{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", rssiArray=" + Arrays.toString(rssiArray) +
                ", rssiIndex=" + rssiIndex +
                ", timestamp=" + timestamp +
                ", lasttime=" + lastTime +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanDevice that = (ScanDevice) o;

        // Two entries with the same name and address are equal whatever their readings or
        // timestamps; hashCode uses the same two fields.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    /**
     * ============================================parcel method===========================================================================
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeIntArray(this.rssiArray);
        dest.writeInt(this.rssiIndex);
        dest.writeLong(this.timestamp);
        dest.writeParcelable(this.device, flags);
        dest.writeLong(this.lastTime);
    }

    protected ScanDevice(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.rssiArray = in.createIntArray();
        this.rssiIndex = in.readInt();
        this.timestamp = in.readLong();
        this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.lastTime = in.readLong();
    }

    public static final Creator<ScanDevice> CREATOR = new Creator<ScanDevice>() {
        @Override
        public ScanDevice createFromParcel(Parcel source) {
            return new ScanDevice(source);
        }

        @Override
        public ScanDevice[] newArray(int size) {
            return new ScanDevice[size];
        }
    };

    /**============================================parcel method===========================================================================*/
}
