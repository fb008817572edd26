/*
 * Tests that a MethodDispatcher proxy for Callable forwards each call to every added target. With
 * a single non-null result, the call returns that result. With several, it returns an array of
 * every target's result in the order added, nulls included.
 */
package com.dalvinia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * One call through the proxy reaches every added target.
 */
public class MethodDispatcherTest
{
    @Test
    public void returnsNoneOneOrEveryResultByTargetIndex() throws Exception
    {
        MethodDispatcher dispatcher = new MethodDispatcher(Callable.class);
        Callable proxy = (Callable)MethodDispatcher.getImplementation(dispatcher);
        dispatcher.addTarget(returning(null));
        assertNull(proxy.call());

        // A new dispatcher is used so the earlier null-returning target is not counted.
        dispatcher = new MethodDispatcher(Callable.class);
        proxy = (Callable)MethodDispatcher.getImplementation(dispatcher);
        dispatcher.addTarget(returning("a"));
        dispatcher.addTarget(returning(null));
        assertEquals("a", proxy.call());
        dispatcher.addTarget(returning("c"));
        assertArrayEquals(new Object[] {"a", null, "c"}, (Object[])proxy.call());
    }

    /**
     * Makes a Callable that always returns value, so each target's result is known.
     */
    private static Callable returning(final Object value)
    {
        return new Callable()
        {
            public Object call()
            {
                return value;
            }
        };
    }
}
