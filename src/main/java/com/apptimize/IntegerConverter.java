package com.apptimize;

public class IntegerConverter implements Converter<Integer, ColorBackground> {
    @Override
    public ColorBackground fromValue(Integer value) {
        return new ColorBackground(null, value);
    }

    @Override
    public Integer toValue(ColorBackground entity) {
        return entity.getColor();
    }

    @Override
    public Class<Integer> valueClass() {
        return Integer.class;
    }

    @Override
    public Class<ColorBackground> entityClass() {
        return ColorBackground.class;
    }
}
