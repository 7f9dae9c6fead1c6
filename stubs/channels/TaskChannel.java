// Stand-in for the kotlinx channel a task-backed flow sends into (hands on to kotlinx SendChannel).
package channels;

import kotlinx.coroutines.channels.SendChannel;

public final class TaskChannel {
    public final SendChannel channel;

    public TaskChannel(SendChannel channel) {
        this.channel = channel;
    }

    public boolean close() {
        return this.channel.close(null);
    }
}
