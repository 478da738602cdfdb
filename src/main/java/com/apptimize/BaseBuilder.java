/*
 * Builder base whose build() hands this builder to a new PlainEventRecord.
 */
package com.apptimize;

public abstract class BaseBuilder<T extends BaseBuilder<T>> extends AbstractBuilder<T, PlainEventRecord>
{
    public BaseBuilder(EventType source)
    {
        super(source);
    }

    @Override
    public PlainEventRecord build()
    {
        return new PlainEventRecord(this);
    }
}
