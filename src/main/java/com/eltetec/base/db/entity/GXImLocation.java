/*
 * Describes one real-time position record as a persistable row: the class annotation names the
 * table, each getter names its column, and locationId is the key. Fields use boxed types, so
 * anything never set stays null instead of taking a zero or false default. toString prints every
 * field for logs.
 */
package com.eltetec.base.db.entity;

import com.eltetec.base.db.annotations.Column;
import com.eltetec.base.db.annotations.Entity;
import com.eltetec.base.db.annotations.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * @descripion:实时 位置
 */
@Entity(table = GXImLocation.TABLE_NAME)
public class GXImLocation implements Serializable {

    public final static String TABLE_NAME = "GX_IM_LOCATION";
    public final static String LOCATION_ID ="LOCATION_ID";
    public final static String METER_ID ="METER_ID";
    public final static String LATITUDE = "LATITUDE";
    public final static String LONGITUDE = "LONGITUDE";
    public final static String TIME = "TIME";
    public final static String WAS_SYNC ="WAS_SYNC";
    public final static String PRECISION ="PRECISION";
    public final static String SESSION ="SESSION";

    /**
     * Column for the numeric id, separate from LOCATION_ID; the leading underscore is part of the
     * column name.
     */
    public final static String ID="_ID";

    private String locationId;
    private Long id;
    private String meterId;
    private Double latitude;
    private Double longitude;
    private Date time;
    private Boolean wasSync;
    private Float precision;
    private String session;

    /**
     * The string locationId, not the Long id, is the row key the persistence layer reads from this
     * annotation.
     */
    @Id(LOCATION_ID)
    public String getLocationId() {
        return locationId;
    }

    @Column(ID)
    public Long getId() {
        return id;
    }

    @Column(METER_ID)
    public String getMeterId() {
        return meterId;
    }

    @Column(LATITUDE)
    public Double getLatitude() {
        return latitude;
    }

    @Column(LONGITUDE)
    public Double getLongitude() {
        return longitude;
    }

    @Column(TIME)
    public Date getTime() {
        return time;
    }

    @Column(WAS_SYNC)
    public Boolean getWasSync() {
        return wasSync;
    }

    @Column(PRECISION)
    public Float getPrecision() {
        return precision;
    }

    @Column(SESSION)
    public String getSession() {
        return session;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setWasSync(Boolean wasSync) {
        this.wasSync = wasSync;
    }

    public void setPrecision(Float precision) {
        this.precision = precision;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * Rewritten toString method
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        // Fields are appended in declaration order, with string fields wrapped in single quotes. A
        // null appends the text null, so an empty record prints as GXImLocation{locationId='null',
        // id=null, ...}.
        StringBuilder sb = new StringBuilder();
        sb.append("GXImLocation");
        sb.append("{locationId='").append(locationId).append('\'');
        sb.append(", id=").append(id);
        sb.append(", meterId='").append(meterId).append('\'');
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        // Date prints through its own toString, so the output follows the device's default time
        // zone.
        sb.append(", time=").append(time);
        sb.append(", wasSync=").append(wasSync);
        sb.append(", precision=").append(precision);
        sb.append(", session='").append(session).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
