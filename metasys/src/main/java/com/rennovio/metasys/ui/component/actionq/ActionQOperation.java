package com.rennovio.metasys.ui.component.actionq;

/**
 * The parts of an action-queue load operation, one bit each: a load type is the bits of its parts
 * (for example Download with Code and HTTPSCertificates).
 */
public enum ActionQOperation
{
    Upload(0x1), Download(0x2), Upgrade(0x4), Synchronize(0x8), Code(0x10), SupervisoryDevices(0x20), Security(0x40),
    Objects(0x80), HTTPSCertificates(0x100), FieldControllerCaf(0x200), UpgradeSecurity(0x400);

    private final long value;

    ActionQOperation(long value)
    {
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }

    /** @return the load type of these parts */
    public static long combine(ActionQOperation... ops)
    {
        long v = 0;
        for (ActionQOperation o : ops)
        {
            v |= o.value;
        }
        return v;
    }

    /** @return true when the load type has every one of the parts */
    public static boolean All(long loadType, ActionQOperation... ops)
    {
        long v = combine(ops);
        return (loadType & v) == v;
    }

    /** @return true when the operation has every one of the parts */
    public static boolean All(ActionQOperation op, ActionQOperation... ops)
    {
        return All(op.getValue(), ops);
    }

    /** @return true when the load type has at least one of the parts */
    public static boolean Any(long loadType, ActionQOperation... ops)
    {
        return (loadType & combine(ops)) != 0;
    }

    /** @return true when the load type has exactly these parts */
    public static boolean Only(long loadType, ActionQOperation... ops)
    {
        return loadType == combine(ops);
    }
}
