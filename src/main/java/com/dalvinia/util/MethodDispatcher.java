package com.dalvinia.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/***
 * A class that dispatches a method call to many targets.
 */

public class MethodDispatcher
        implements InvocationHandler
{


    /**
     * Create a method dispatcher
     *
     * @param target_interface an interface of an object that can be dispatched.
     */
    public MethodDispatcher(Class target_interface)
    {
        _target_interface = target_interface;
    }


    /**
     * Add an object to call on every dispatch; the next call sees it.
     *
     * @param target an object that implements the target interface
     */
    public void addTarget(Object target)
    {
        _targets.add(target);
        _target_list = null;
    }


    /**
     * Invokes the same method call on every object that was added.
     *
     * @param proxy  the proxy instance the call was made on (not used)
     * @param method reflective method to invoke
     * @param args   arguments to method
     * @return if multiple objects return a value then an array with the object values will be returned.
     *         if only on object returns a value then that value is returned.
     *         if no objects return a value then null is returned.
     * @throws Throwable any failure of a target invocation is passed on to the caller
     */
    public Object invoke(
            Object proxy,
            Method method,
            Object[] args) throws Throwable
    {
        if (_targets == null || !_enabled)
            return null;

        // snapshot the targets into an array on first use after an add
        if (_target_list == null)
            _target_list = _targets.toArray();
        Object targets[] = _target_list;

        /**
         ** Keep track of the first object in case it is
         ** a unique non null.  otherwise fill a return_values
         ** array with each returned value.
         */
        Object return_value = null;
        int returned_index = -1;
        Object[] return_values = null;

        for (int i = 0; i < targets.length; i++)
        {
            Object target = targets[i];
            if (target == null)
                continue;


            // A target that throws ends the loop, and later targets are not called. Method.invoke
            // wraps the target's exception in InvocationTargetException.
            Object returned = method.invoke(
                    target,
                    args);

            if (returned == null)
                continue;

            // The first non-null value is only kept aside, so a single result comes back
            // unwrapped.
            if (return_value == null)  // unique still
            {
                return_value = returned;
                returned_index = i;
            }
            else if (return_values == null) // use an array now
            {
                // The array has one slot per target, so each value keeps its target's index and
                // targets that returned null leave null slots. For example, with three targets
                // where only the first and third return a and c, the result is [a, null, c].
                return_values = new Object[targets.length];
                return_values[returned_index] = return_value;
                return_values[i] = returned;
            }
            else // just add to array
            {
                return_values[i] = returned;
            }
        }

        if (return_values != null)
            return return_values;
        return return_value;
    }


    /**
     * get the proxy that can be invoked
     *
     * @param manager the dispatcher that handles the proxy's calls
     * @return object that can be called as an interface
     */
    static public Object getImplementation(MethodDispatcher manager)
    {
        // The proxy implements only the one interface, using that interface's class loader, and
        // every call on it is routed to invoke.
        return Proxy.newProxyInstance(
                manager._target_interface.getClassLoader(),
                new Class[]{manager._target_interface},
                manager);
    }

    private ArrayList _targets = new ArrayList(3);  // create an empty list
    private Class _target_interface = null;

    private boolean _enabled = true;

    private transient Object[] _target_list = null;


}
