/*
 * Plain holder for one named set of alarm thresholds: a min/max pair for each measured quantity
 * plus band edges for CO2, PM2.5 and PM10. SensorBean compares each reading against these bounds
 * when it colours its text summary, and flags only values strictly outside the range from min to
 * max. A single shared DEFAULT_ALARM instance is built once in the static block, and every
 * SensorBean starts with it until it is given its own set.
 */
package com.lorvenor.wisensor.cloud.bean;

public class AlarmBean {
    /**
     * Identifier of this threshold set; the default set uses 0.
     */
    private int id;
    /**
     * Display name; the default set's name reads "default configuration".
     */
    private String name;
    /**
     * Temperature bounds in whole degrees. A reading is flagged only when it is below temp_min or
     * above temp_max, so with the default 16..35 a reading of 36 is flagged and 35 is not.
     */
    private int temp_min;
    private int temp_max;
    /**
     * Humidity bounds in percent; the default is 40..80.
     */
    private int humi_min;
    private int humi_max;
    /**
     * CO2 bounds; the default is 0..1500.
     */
    private int co2_min;
    private int co2_max;
    /**
     * The TVOC lower bound holds whole numbers while the upper bound takes fractions; the default
     * is 0 and 0.7.
     */
    private int tvoc_min;
    private float tvoc_max;
    /**
     * Formaldehyde bounds. Like NO2, SO2 and O3, they take fractions, and the default maximum for
     * each is 0.1.
     */
    private float hcho_min;
    private float hcho_max;
    private float no2_min;
    private float no2_max;
    /**
     * Bounds for the pressure reading that SensorBean labels in mmHg; the default is 0..100.
     */
    private int atmos_min;
    private int atmos_max;
    /**
     * PM2.5 bounds; the default is 0..75, so a reading of 76 is flagged.
     */
    private int pm25_min;
    private int pm25_max;
    /**
     * PM10 bounds; the default is 0..100.
     */
    private int pm10_min;
    private int pm10_max;
    private float so2_min;
    private float so2_max;
    private float o3_min;
    private float o3_max;
    /**
     * CO bounds in whole numbers; the default is 0..100.
     */
    private int co_min;
    private int co_max;
    /**
     * CO2 band edges, 1000 and 1500 by default; the upper edge equals the default co2_max.
     */
    private int co2_level_0;
    private int co2_level_1;
    /**
     * PM2.5 and PM10 band edges. The static block never sets them, so the default set keeps 0 for
     * all six.
     */
    private int pm25_level_0;
    private int pm25_level_1;
    private int pm25_level_2;
    private int pm10_level_0;
    private int pm10_level_1;
    private int pm10_level_2;

    /**
     * Leaves every threshold at 0 and the name null; callers fill the fields through the setters.
     */
    public AlarmBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTemp_min() {
        return temp_min;
    }

    public void setTemp_min(int temp_min) {
        this.temp_min = temp_min;
    }

    public int getTemp_max() {
        return temp_max;
    }

    public void setTemp_max(int temp_max) {
        this.temp_max = temp_max;
    }

    public int getHumi_min() {
        return humi_min;
    }

    public void setHumi_min(int humi_min) {
        this.humi_min = humi_min;
    }

    public int getHumi_max() {
        return humi_max;
    }

    public void setHumi_max(int humi_max) {
        this.humi_max = humi_max;
    }

    public int getCo2_min() {
        return co2_min;
    }

    public void setCo2_min(int co2_min) {
        this.co2_min = co2_min;
    }

    public int getCo2_max() {
        return co2_max;
    }

    public void setCo2_max(int co2_max) {
        this.co2_max = co2_max;
    }

    public int getTvoc_min() {
        return tvoc_min;
    }

    public void setTvoc_min(int tvoc_min) {
        this.tvoc_min = tvoc_min;
    }

    public float getTvoc_max() {
        return tvoc_max;
    }

    public void setTvoc_max(float tvoc_max) {
        this.tvoc_max = tvoc_max;
    }

    public float getHcho_min() {
        return hcho_min;
    }

    public void setHcho_min(float hcho_min) {
        this.hcho_min = hcho_min;
    }

    public float getHcho_max() {
        return hcho_max;
    }

    public void setHcho_max(float hcho_max) {
        this.hcho_max = hcho_max;
    }

    public float getNo2_min() {
        return no2_min;
    }

    public void setNo2_min(float no2_min) {
        this.no2_min = no2_min;
    }

    public float getNo2_max() {
        return no2_max;
    }

    public void setNo2_max(float no2_max) {
        this.no2_max = no2_max;
    }

    public int getAtmos_min() {
        return atmos_min;
    }

    public void setAtmos_min(int atmos_min) {
        this.atmos_min = atmos_min;
    }

    public int getAtmos_max() {
        return atmos_max;
    }

    public void setAtmos_max(int atmos_max) {
        this.atmos_max = atmos_max;
    }

    public int getPm25_min() {
        return pm25_min;
    }

    public void setPm25_min(int pm25_min) {
        this.pm25_min = pm25_min;
    }

    public int getPm25_max() {
        return pm25_max;
    }

    public void setPm25_max(int pm25_max) {
        this.pm25_max = pm25_max;
    }

    public int getPm10_min() {
        return pm10_min;
    }

    public void setPm10_min(int pm10_min) {
        this.pm10_min = pm10_min;
    }

    public int getPm10_max() {
        return pm10_max;
    }

    public void setPm10_max(int pm10_max) {
        this.pm10_max = pm10_max;
    }

    public float getSo2_min() {
        return so2_min;
    }

    public void setSo2_min(float so2_min) {
        this.so2_min = so2_min;
    }

    public float getSo2_max() {
        return so2_max;
    }

    public void setSo2_max(float so2_max) {
        this.so2_max = so2_max;
    }

    public float getO3_min() {
        return o3_min;
    }

    public void setO3_min(float o3_min) {
        this.o3_min = o3_min;
    }

    public float getO3_max() {
        return o3_max;
    }

    public void setO3_max(float o3_max) {
        this.o3_max = o3_max;
    }

    public int getCo_min() {
        return co_min;
    }

    public void setCo_min(int co_min) {
        this.co_min = co_min;
    }

    public int getCo_max() {
        return co_max;
    }

    public void setCo_max(int co_max) {
        this.co_max = co_max;
    }

    public int getCo2_level_0() {
        return co2_level_0;
    }

    public void setCo2_level_0(int co2_level_0) {
        this.co2_level_0 = co2_level_0;
    }

    public int getCo2_level_1() {
        return co2_level_1;
    }

    public void setCo2_level_1(int co2_level_1) {
        this.co2_level_1 = co2_level_1;
    }

    public int getPm25_level_0() {
        return pm25_level_0;
    }

    public void setPm25_level_0(int pm25_level_0) {
        this.pm25_level_0 = pm25_level_0;
    }

    public int getPm25_level_1() {
        return pm25_level_1;
    }

    public void setPm25_level_1(int pm25_level_1) {
        this.pm25_level_1 = pm25_level_1;
    }

    public int getPm25_level_2() {
        return pm25_level_2;
    }

    public void setPm25_level_2(int pm25_level_2) {
        this.pm25_level_2 = pm25_level_2;
    }

    public int getPm10_level_0() {
        return pm10_level_0;
    }

    public void setPm10_level_0(int pm10_level_0) {
        this.pm10_level_0 = pm10_level_0;
    }

    public int getPm10_level_1() {
        return pm10_level_1;
    }

    public void setPm10_level_1(int pm10_level_1) {
        this.pm10_level_1 = pm10_level_1;
    }

    public int getPm10_level_2() {
        return pm10_level_2;
    }

    public void setPm10_level_2(int pm10_level_2) {
        this.pm10_level_2 = pm10_level_2;
    }

    /**
     * One shared, mutable instance. SensorBean starts each sensor with this same object, so a
     * setter called on it changes the bounds for every sensor that has not been given its own set.
     */
    public static final AlarmBean DEFAULT_ALARM = new AlarmBean();

    static {
        {
            // Runs once when the class loads. Static initialisers run in source order, so
            // DEFAULT_ALARM already exists here. Each threshold is set in turn, and any field not
            // listed keeps 0.
            DEFAULT_ALARM.setId(0);
            DEFAULT_ALARM.setName("默认配置");
            DEFAULT_ALARM.setTemp_min(16);
            DEFAULT_ALARM.setTemp_max(35);
            DEFAULT_ALARM.setHumi_min(40);
            DEFAULT_ALARM.setHumi_max(80);
            DEFAULT_ALARM.setCo2_min(0);
            DEFAULT_ALARM.setCo2_max(1500);
            DEFAULT_ALARM.setTvoc_min(0);
            DEFAULT_ALARM.setTvoc_max(0.7f);
            DEFAULT_ALARM.setHcho_min(0);
            DEFAULT_ALARM.setHcho_max(0.1f);
            DEFAULT_ALARM.setNo2_min(0);
            DEFAULT_ALARM.setNo2_max(0.1f);
            DEFAULT_ALARM.setAtmos_min(0);
            DEFAULT_ALARM.setAtmos_max(100);
            DEFAULT_ALARM.setPm25_min(0);
            DEFAULT_ALARM.setPm25_max(75);
            DEFAULT_ALARM.setPm10_min(0);
            DEFAULT_ALARM.setPm10_max(100);
            DEFAULT_ALARM.setSo2_min(0);
            DEFAULT_ALARM.setSo2_max(0.1f);
            DEFAULT_ALARM.setO3_min(0);
            DEFAULT_ALARM.setO3_max(0.1f);
            DEFAULT_ALARM.setCo_min(0);
            DEFAULT_ALARM.setCo_max(100);
            DEFAULT_ALARM.setCo2_level_0(1000);
            DEFAULT_ALARM.setCo2_level_1(1500);
        }
    }
}
