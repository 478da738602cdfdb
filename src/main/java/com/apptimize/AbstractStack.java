/*
 * Keeps a stack of values derived from ConfigNode events of type V, with the initial value from
 * the constructor at the bottom.
 */
package com.apptimize;

import java.util.Stack;

public abstract class AbstractStack<V, S> {
    private Stack<S> stack = new Stack<>();
    private Class<V> type;
    public static int guard = 0;
    public static int debugLevel = 0;

    protected abstract S convert(V v);

    public AbstractStack(Class<V> type, S initial) {
        this.type = type;
        this.stack.push(initial);
    }

    public void push(ConfigNode event) {
        if (type.isInstance(event)) {
            stack.push(convert(type.cast(event)));
        }
    }

    public S peek() {
        return stack.peek();
    }

    /**
     * Events of any other type leave the stack unchanged, so each pop must follow a push of the
     * same event to keep the stack balanced.
     */
    public void pop(ConfigNode event) {
        if (type.isInstance(event)) {
            stack.pop();
        }
    }
}
