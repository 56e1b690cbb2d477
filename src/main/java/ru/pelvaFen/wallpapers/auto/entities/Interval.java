/*
 * A count and unit for one interval step, reachable through both public fields and getters.
 */
package ru.pelvaFen.wallpapers.auto.entities;

/**
 * One step of the interval seek bar. value: 0 - minutes, 1 - hours, 2 - days.
 */
public class Interval {
    public int count;
    public int value;

    public Interval(int count, int value) {
        this.count = count;
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public int getValue() {
        return value;
    }
}
