/*
 * Wraps one connected socket: a reader thread reads and decodes, any thread may write, and a
 * daemon timer watches for idle periods. The threads share lastReadTime and lastWriteTime, which
 * the reader and write() stamp and the IdleTask compares against its counters. The closed flag
 * lets close() run only once and tells the reader that a failed read is expected. closedNotified
 * lets exactly one of the reader thread or an unstarted close() report onSessionClosed. Call
 * start() once after construction.
 */
package com.eltetec.im.net.core;

import com.eltetec.im.net.impl.DefaultIoHandler;
import com.eltetec.im.net.impl.DefaultProtocolDecoder;
import com.eltetec.im.net.impl.DefaultProtocolEncoder;
import com.eltetec.im.net.impl.NetException;
import com.eltetec.im.net.impl.ProtocolDecoderOutputImpl;
import com.eltetec.im.net.impl.ProtocolEncoderOutputImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A connected socket with its codec and handler. start() reports onSessionCreated and starts a
 * daemon reader thread, which decodes input and delivers messages to onMessageReceived. write()
 * encodes on the caller's thread under a lock. The idle times are in seconds; zero or less turns
 * that check off.
 * <p>
 * onSessionClosed is reported once, by the reader thread when it ends (end of input, an error, or
 * close() shutting the socket). So close() returns before the handler runs, even when its caller
 * holds locks the handler needs.
 */
public class IoSession
{
    private final Socket socket;
    private final ProtocolEncoder encoder;
    private final ProtocolDecoder decoder;
    private final IoHandler ioHandler;
    /**
     * Idle thresholds in seconds; IdleCounter converts them to milliseconds.
     */
    private final long readIdle;
    private final long writeIdle;
    private final long bothIdle;

    private final InputStream inputStream;
    private final ProtocolEncoderOutputImpl encoderOutput;
    private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Senders and the reader thread (answering a ping) write at the same time.
     */
    private final Object writeLock = new Object();
    /**
     * closed marks that shutdown has begun, while closedNotified separately guards the single
     * onSessionClosed call, since closing and notifying can happen on different threads.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final AtomicBoolean closedNotified = new AtomicBoolean(false);
    /**
     * Read by close() to decide whether a reader thread exists to report the close.
     */
    private volatile boolean started;
    private volatile Timer idleTimer;

    /**
     * Written by the reader thread and by write(), read by the idle timer, hence volatile.
     */
    private volatile long lastReadTime;
    private volatile long lastWriteTime;

    /**
     * A null encoder, decoder or handler falls back to the pass-through defaults.
     */
    public IoSession(Socket socket, ProtocolEncoder encoder, ProtocolDecoder decoder, IoHandler ioHandler,
                     long readIdle, long writeIdle, long bothIdle) throws IOException
    {
        this.socket = socket;
        this.encoder = encoder != null ? encoder : DefaultProtocolEncoder.INSTANCE;
        this.decoder = decoder != null ? decoder : DefaultProtocolDecoder.INSTANCE;
        this.ioHandler = ioHandler != null ? ioHandler : DefaultIoHandler.INSTANCE;
        this.readIdle = readIdle;
        this.writeIdle = writeIdle;
        this.bothIdle = bothIdle;
        this.inputStream = socket.getInputStream();
        this.encoderOutput = new ProtocolEncoderOutputImpl(socket.getOutputStream());
        // Both times start at construction and are reset in start(), so a wait between the two
        // does not count as idle.
        this.lastReadTime = System.currentTimeMillis();
        this.lastWriteTime = lastReadTime;
    }

    /**
     * Reports onSessionCreated on the caller's thread, then starts the reader thread and the idle
     * timer. Call once.
     */
    public void start()
    {
        long now = System.currentTimeMillis();
        lastReadTime = now;
        lastWriteTime = now;
        // The handler runs before the reader thread exists, so onSessionCreated always comes
        // before any onMessageReceived.
        ioHandler.onSessionCreated(this);

        started = true;
        Thread reader = new Thread("IoSession Reader")
        {
            @Override
            public void run()
            {
                readLoop();
            }
        };
        // Daemon threads for the reader and the timer, so an open session does not keep the JVM
        // alive.
        reader.setDaemon(true);
        reader.start();

        if (readIdle > 0 || writeIdle > 0 || bothIdle > 0)
        {
            // The timer exists only when some threshold is positive; checks run once a second, so
            // an idle report can come up to a second late.
            Timer timer = new Timer("IoSession Idle", true);
            // 每秒检查一次空闲
            timer.schedule(new IdleTask(now), 1000, 1000);
            idleTimer = timer;
        }
    }

    private void readLoop()
    {
        ProtocolDecoderOutputImpl out = new ProtocolDecoderOutputImpl(ioHandler, this);
        byte[] buffer = new byte[8192];
        try
        {
            int n;
            while ((n = inputStream.read(buffer)) != -1)
            {
                // Stamped before decoding, so the idle check sees the read even while the handler
                // is still processing the message.
                lastReadTime = System.currentTimeMillis();
                out.writeBuffer(buffer, n);
                // The decoder returns true each time it took something, so it runs until it
                // needs more bytes.
                while (decoder.decode(this, out.getIoBuffer(), out))
                {
                }
            }
        }
        catch (Exception e)
        {
            // A read that fails because close() shut the socket is the normal end, not an error.
            if (!closed.get())
            {
                ioHandler.onException(this, e);
            }
        }
        finally
        {
            // Order matters: closed is set first so a later close() returns at once, then the
            // socket and timer are released, and onSessionClosed comes last.
            closed.set(true);
            closeSocket();
            cancelIdleTimer();
            fireSessionClosed();
        }
    }

    /**
     * Encodes and sends the message, then reports onMessageSent. A failure is thrown to the caller
     * as NetException (or the encoder's own runtime exception).
     */
    public void write(Object message)
    {
        synchronized (writeLock)
        {
            try
            {
                encoder.encode(this, message, encoderOutput);
                encoderOutput.flush();
            }
            catch (RuntimeException e)
            {
                // Runtime exceptions pass through unchanged so they are not wrapped twice, and
                // checked ones become NetException; lastWriteTime moves only after a successful
                // flush.
                throw e;
            }
            catch (Exception e)
            {
                throw new NetException(e.getMessage(), e);
            }
            lastWriteTime = System.currentTimeMillis();
        }
        // Called outside writeLock, so other senders are not held up while the handler runs.
        ioHandler.onMessageSent(this, message);
    }

    /**
     * Closes the socket; the reader thread then ends and reports onSessionClosed. When immediately
     * is false, a write in progress is let finish first. Later calls do nothing.
     */
    public void close(boolean immediately)
    {
        if (!closed.compareAndSet(false, true))
        {
            return;
        }
        if (immediately)
        {
            // The socket is shut even in the middle of a write, so that write fails and its caller
            // gets an exception.
            closeSocket();
        }
        else
        {
            // Waiting for writeLock makes the close come after any write that already holds the
            // lock.
            synchronized (writeLock)
            {
                closeSocket();
            }
        }
        cancelIdleTimer();
        // Never started, so there is no reader thread to report the close.
        if (!started)
        {
            fireSessionClosed();
        }
    }

    public boolean isClosed()
    {
        return closed.get();
    }

    public Object getAttribute(String key)
    {
        return attributes.get(key);
    }

    public void setAttribute(String key, Object value)
    {
        attributes.put(key, value);
    }

    private void closeSocket()
    {
        try
        {
            // A failure to close is ignored, and the session counts as closed either way.
            socket.close();
        }
        catch (IOException e)
        {
        }
    }

    private void cancelIdleTimer()
    {
        Timer timer = idleTimer;
        if (timer != null)
        {
            timer.cancel();
        }
    }

    private void fireSessionClosed()
    {
        if (closedNotified.compareAndSet(false, true))
        {
            ioHandler.onSessionClosed(this);
        }
    }

    /**
     * Runs on the idle timer's thread. A status is reported each time a further idle period passes
     * with no activity, with the number of such periods in a row; activity starts the count again.
     */
    private class IdleTask extends TimerTask
    {
        private final IdleCounter read;
        private final IdleCounter write;
        private final IdleCounter both;

        IdleTask(long now)
        {
            read = new IdleCounter(IdleStatus.READ_IDLE, readIdle, now);
            write = new IdleCounter(IdleStatus.WRITE_IDLE, writeIdle, now);
            both = new IdleCounter(IdleStatus.BOTH_IDLE, bothIdle, now);
        }

        @Override
        public void run()
        {
            if (closed.get())
            {
                cancel();
                return;
            }
            long now = System.currentTimeMillis();
            // Read once, so the three checks compare against the same moments.
            long lastRead = lastReadTime;
            long lastWrite = lastWriteTime;
            try
            {
                read.check(lastRead, now);
                write.check(lastWrite, now);
                both.check(Math.max(lastRead, lastWrite), now);
            }
            catch (RuntimeException e)
            {
                // Handler exceptions are caught because an exception thrown from a TimerTask
                // cancels the whole Timer and ends all further idle checks.
                ioHandler.onException(IoSession.this, e);
            }
        }
    }

    private class IdleCounter
    {
        private final IdleStatus status;
        private final long idleMillis;
        /**
         * When this status was last reported.
         */
        private long mark;
        private int count;

        IdleCounter(IdleStatus status, long idleSeconds, long now)
        {
            this.status = status;
            this.idleMillis = idleSeconds * 1000;
            this.mark = now;
        }

        /**
         * With readIdle 30 and no reads from 0 s, count 1 is reported at about 30 s and count 2 at
         * 60 s; a read at 45 s comes after mark 30 s, so the count resets and the next report
         * comes at 75 s with count 1.
         */
        void check(long lastActivity, long now)
        {
            if (idleMillis <= 0)
            {
                return;
            }
            long since = mark;
            if (lastActivity >= mark)
            {
                // 有新的活动，重新计数
                count = 0;
                since = lastActivity;
            }
            if (now - since >= idleMillis)
            {
                count++;
                mark = now;
                ioHandler.onSessionIdle(IoSession.this, status, count);
            }
        }
    }
}
