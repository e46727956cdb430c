/*
 * One mutable static int shared by the whole process, 0 until first set.
 */
package com.dalnovex.edgelightingonnotification.grav.generator.paint;

/**
 * Holds the colour set chosen by the edge effect shown last. EdgeEffectManager sets it before
 * inflating each bubble-style effect.
 */
public class ArrayColorGenerator {
    public static int selecetdColor;
}
