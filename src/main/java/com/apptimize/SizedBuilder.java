package com.apptimize;

public abstract class SizedBuilder<T extends SizedBuilder<T>> extends AbstractBuilder<T, SizedBuildResult>
{
    private int count;

    public SizedBuilder(EventType type)
    {
        super(type);
    }

    public T withCount(int count)
    {
        this.count = count;
        return this.self();
    }

    @Override
    public SizedBuildResult build()
    {
        return new SizedBuildResult(this);
    }

    static int countOf(SizedBuilder builder)
    {
        return builder.count;
    }
}
