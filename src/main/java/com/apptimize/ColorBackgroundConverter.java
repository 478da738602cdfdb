/*
 * Converts between an Integer color and a ColorBackground: convert wraps the color with a null
 * first argument and reverse reads getColor, giving the Integer-to-ColorBackground pair that a
 * binding's converter needs.
 */
package com.apptimize;

public class ColorBackgroundConverter implements Converter<Integer, ColorBackground> {
    @Override
    public ColorBackground convert(Integer value) {
        return new ColorBackground(null, value);
    }

    @Override
    public Integer reverse(ColorBackground entity) {
        return entity.getColor();
    }

    @Override
    public Class<Integer> getSourceType() {
        return Integer.class;
    }

    @Override
    public Class<ColorBackground> getTargetType() {
        return ColorBackground.class;
    }
}
