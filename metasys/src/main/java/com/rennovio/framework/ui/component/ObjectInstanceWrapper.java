/*
 * Holds one object behind a single class, so events can carry this class as their source while
 * receivers take the object back. Each typed getter returns the object cast to its type, or null
 * when it is not of that type; an object of several of these types answers to each of them.
 */
package com.rennovio.framework.ui.component;

import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * Wraps the object an event is about, so the director can map events by the wrapper's class while the
 * command reads the wrapped instance.
 */
public class ObjectInstanceWrapper
{
    /**
     * May be null; every typed getter then returns null and toString gives "null".
     */
    private final Object instance;

    public ObjectInstanceWrapper(Object instance)
    {
        this.instance = instance;
    }

    public static ObjectInstanceWrapper newActivateable(Activateable a)
    {
        return new ObjectInstanceWrapper(a);
    }

    public static ObjectInstanceWrapper newSelectable(Selectable s)
    {
        return new ObjectInstanceWrapper(s);
    }

    public static ObjectInstanceWrapper newNavNode(NavNode n)
    {
        return new ObjectInstanceWrapper(n);
    }

    public static ObjectInstanceWrapper newString(String s)
    {
        return new ObjectInstanceWrapper(s);
    }

    public Object getInstance()
    {
        return instance;
    }

    public NavNode getNavNode()
    {
        return instance instanceof NavNode ? (NavNode) instance : null;
    }

    public Activateable getActivateable()
    {
        return instance instanceof Activateable ? (Activateable) instance : null;
    }

    public Selectable getSelectable()
    {
        return instance instanceof Selectable ? (Selectable) instance : null;
    }

    public String getString()
    {
        return instance instanceof String ? (String) instance : null;
    }

    public String toString()
    {
        return String.valueOf(instance);
    }
}
