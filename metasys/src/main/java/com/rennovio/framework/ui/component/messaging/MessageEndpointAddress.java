/*
 * Identifies a message endpoint by task, os and device ids; two addresses are equal only when all
 * three ids match, so they work as map keys.
 */
package com.rennovio.framework.ui.component.messaging;

/**
 * Where a message goes: a task on an operating system instance of a device.
 */
public class MessageEndpointAddress
{
    private final int taskId;
    private final int os;
    private final int deviceId;

    public MessageEndpointAddress(int taskId, int os, int deviceId)
    {
        this.taskId = taskId;
        this.os = os;
        this.deviceId = deviceId;
    }

    public int getTaskId() { return taskId; }
    public int getOs() { return os; }
    public int getDeviceId() { return deviceId; }

    public boolean equals(Object o)
    {
        return o instanceof MessageEndpointAddress && ((MessageEndpointAddress) o).taskId == taskId
                && ((MessageEndpointAddress) o).os == os && ((MessageEndpointAddress) o).deviceId == deviceId;
    }

    public int hashCode()
    {
        // For example, (1, 2, 3) hashes to (1*31 + 2)*31 + 3 = 1026; large ids overflow and wrap,
        // which still gives a consistent hash.
        return (taskId * 31 + os) * 31 + deviceId;
    }

    public String toString()
    {
        return taskId + "/" + os + "/" + deviceId;
    }
}
