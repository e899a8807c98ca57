package unnamed;

import java.util.Date;

/** One reading of a sensor; -9999 marks a value the sensor does not carry. */
public class Reading {
    public String mac;
    public String name;
    public String model;
    public String type;
    public float temperature;
    public float airPressure;
    public float altitude;
    public float humidity;
    public int battery;
    public int rssi;
    public Date timestamp;
    /** The MQTT gateway that forwarded it. */
    public String extra;
}
