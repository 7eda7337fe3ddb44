/*
 * Holds one forecast as nine strings taken by position from an already-split array, with read-only
 * getters and no parsing or conversion of any value.
 */
package com.elsarex.seau;

/**
 * One forecast as the screens' JSONTask writes it: the fields of the "@"-joined string, "#" where one is missing.
 */
public class JSONDeatailsObject {
    private String minBreakingHeight, maxBreakingHeight, swellPeriod, swellDirection, temperature, weather,
            windSpeed, windDirection, windChill;

    /**
     * The array needs at least nine entries in this order: min and max breaking height, swell
     * period and direction, temperature, weather, wind speed, direction and chill. A shorter one
     * throws ArrayIndexOutOfBoundsException, and entries past the ninth are ignored.
     */
    public JSONDeatailsObject(String[] details) {
        minBreakingHeight = details[0];
        maxBreakingHeight = details[1];
        swellPeriod = details[2];
        swellDirection = details[3];
        temperature = details[4];
        weather = details[5];
        windSpeed = details[6];
        windDirection = details[7];
        windChill = details[8];
    }

    public String getMinBreakingHeight() {
        return minBreakingHeight;
    }

    public String getMaxBreakingHeight() {
        return maxBreakingHeight;
    }

    public String getSwellPeriod() {
        return swellPeriod;
    }

    public String getSwellDirection() {
        return swellDirection;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindChill() {
        return windChill;
    }
}
