/*
 * Passes the values of each ParamSource to the sink while the top of the enabled stack is true,
 * and accepts every node either way. setEnabledCheck must run before the walk, because matches
 * reads the stack without a null check.
 */
package com.apptimize;

class ConditionalForwarder extends AcceptAllFilter
{
    private final SdkParametersBuilder sink;
    private EligibilityStack enabledCheck;

    public ConditionalForwarder(SdkParametersBuilder sink)
    {
        this.sink = sink;
    }

    @Override
    public boolean matches(ParamSource source)
    {
        if (this.enabledCheck.peek().booleanValue())
        {
            this.sink.record(source.getValues());
        }
        return true;
    }

    static EligibilityStack setEnabledCheck(ConditionalForwarder forwarder, EligibilityStack enabledCheck)
    {
        forwarder.enabledCheck = enabledCheck;
        return enabledCheck;
    }
}
