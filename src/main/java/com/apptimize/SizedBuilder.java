/*
 * Builder base that adds an int count, zero by default, to the common event fields and builds a
 * SizeLimitRecord from itself. countOf lets other classes in the package read the private count.
 */
package com.apptimize;

public abstract class SizedBuilder<T extends SizedBuilder<T>> extends AbstractBuilder<T, SizeLimitRecord>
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
    public SizeLimitRecord build()
    {
        return new SizeLimitRecord(this);
    }

    static int countOf(SizedBuilder builder)
    {
        return builder.count;
    }
}
