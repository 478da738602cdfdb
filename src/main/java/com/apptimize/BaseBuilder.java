package com.apptimize;

public abstract class BaseBuilder<T extends BaseBuilder<T>> extends AbstractBuilder<T, ResultBuilder>
{
    public BaseBuilder(EventType source)
    {
        super(source);
    }

    @Override
    public ResultBuilder build()
    {
        return new ResultBuilder(this);
    }
}
