/*
 * Opens a client socket to a fixed host and port on a background daemon thread and returns a
 * Future that yields a started IoSession. The encoder, decoder, handler and idle values should be
 * set before connect, because the thread reads these fields when it builds the session.
 * ConnectionFuture coordinates the connect thread and waiting callers through one lock and
 * condition. Once a result, exception or cancel is recorded, later outcomes are discarded, and a
 * session that arrives late has its socket closed.
 */
package com.eltetec.im.net.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class IoConnector
{
    private SocketFactory socketFactory;
    private ProtocolEncoder encoder;
    private ProtocolDecoder decoder;
    private IoHandler ioHandler;
    /**
     * The read, write and both idle thresholds are passed unchanged to each IoSession, which
     * decides their unit.
     */
    private long readIdle;
    private long writeIdle;
    private long bothIdle;
    private String host;
    private int port;
    /**
     * Given in seconds, since connect multiplies it by 1000 for Socket.connect. Zero or a negative
     * value means connecting with no timeout.
     */
    private int connectionTimeout;

    public IoConnector(SocketFactory socketFactory, String host, int port)
    {
        this.socketFactory = socketFactory;
        this.host = host;
        this.port = port;
    }

    /**
     * Uses the platform default factory, so the socket is plain TCP unless an SSL factory is
     * passed to the other constructor.
     */
    public IoConnector(String host, int port)
    {
        this(SocketFactory.getDefault(), host, port);
    }
    public ProtocolEncoder getEncoder()
    {
        return encoder;
    }

   public void setEncoder(ProtocolEncoder encoder)
    {
        this.encoder = encoder;
    }

    public ProtocolDecoder getDecoder()
    {
        return decoder;
    }

    public void setDecoder(ProtocolDecoder decoder)
    {
        this.decoder = decoder;
    }

    public IoHandler getIoHandler()
    {
        return ioHandler;
    }

    public void setIoHandler(IoHandler ioHandler)
    {
        this.ioHandler = ioHandler;
    }

    public long getReadIdle()
    {
        return readIdle;
    }

    public void setReadIdle(long readIdle)
    {
        this.readIdle = readIdle;
    }

    public long getWriteIdle()
    {
        return writeIdle;
    }

    public void setWriteIdle(long writeIdle)
    {
        this.writeIdle = writeIdle;
    }

    public long getBothIdle()
    {
        return bothIdle;
    }

    public void setBothIdle(long bothIdle)
    {
        this.bothIdle = bothIdle;
    }

    public int getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout)
    {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Returns at once. The socket is created on the caller's thread, so a failure in createSocket
     * throws from connect itself. IOExceptions from connecting, handshaking or host name checking
     * arrive through the future instead.
     */
    public Future<IoSession> connect() throws Exception
    {
        final Socket socket = socketFactory.createSocket();
        final ConnectionFuture future = new ConnectionFuture(socket);
        Thread t = new Thread("Connect Thread")
        {
            @Override
            public void run()
            {
                try
                {
                    if (connectionTimeout > 0)
                    {
                        // For example, connectionTimeout 15 gives a 15000 ms limit. Expiry raises
                        // SocketTimeoutException, which get(timeout, unit) reports as
                        // TimeoutException.
                        socket.connect(new InetSocketAddress(host, port), connectionTimeout * 1000);
                    }
                    else
                    {
                        socket.connect(new InetSocketAddress(host, port));
                    }
                    // For SSL sockets the handshake is forced here, and the peer certificate is
                    // checked against host with the default HTTPS hostname verifier, because
                    // SSLSocket does not check the host name itself.
                    if (socket instanceof SSLSocket)
                    {
                        ((SSLSocket) socket).startHandshake();
                        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ((SSLSocket) socket).getSession()))
                        {
                            throw new SSLPeerUnverifiedException("Host name does not match certificate");
                        }
                    }
                    // setResult starts this session only if the future has no outcome yet;
                    // otherwise the socket is closed and the session is never started.
                    IoSession session = new IoSession(socket, encoder, decoder, ioHandler, readIdle, writeIdle, bothIdle);
                    future.setResult(session);
                }
                catch (IOException e)
                {
                    future.setException(e);
                }
            }
        };
        // Daemon, so a pending connect does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return future;
    }

    /**
     * All fields are read and written only under lock, and every change of outcome signals
     * condition to wake threads blocked in get. isDone is true once any of result, exception or
     * cancel is set.
     */
    class ConnectionFuture implements Future<IoSession>
    {
        private Socket socket;
        private IoSession result;
        private Throwable exception;
        private boolean cancel;
        private Lock lock;
        private Condition condition;

        ConnectionFuture(Socket socket)
        {
            this.socket = socket;
            this.lock = new ReentrantLock();
            condition = lock.newCondition();
        }

        /**
         * Returns false once an outcome exists. Otherwise it closes the socket, which makes a
         * blocked socket.connect in the connect thread fail, and that later exception is ignored
         * by setException because cancel is already set. mayInterruptIfRunning is not consulted.
         */
        public boolean cancel(boolean mayInterruptIfRunning)
        {
            lock.lock();
            try
            {
                if (exception != null || result != null || cancel)
                {
                    return false;
                }
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                }
                cancel = true;
                condition.signalAll();
                return true;
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * Called from the connect thread. session.start() runs under the lock before waiters are
         * woken, so get never returns a session that has not been started.
         */
        void setResult(IoSession session)
        {
            lock.lock();
            try
            {
                if (exception != null || result != null || cancel)
                {
                    try
                    {
                        socket.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
                else
                {
                    session.start();
                    result = session;
                    condition.signalAll();
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * An exception arriving after a result, an earlier exception or a cancel is dropped.
         */
        void setException(Exception ex)
        {
            lock.lock();
            try
            {
                if (exception != null || result != null || cancel)
                {
                    return;
                }
                else
                {
                    exception = ex;
                    condition.signalAll();
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        public boolean isCancelled()
        {
            lock.lock();
            try
            {
                return cancel;
            }
            finally
            {
                lock.unlock();
            }
        }

        public boolean isDone()
        {
            lock.lock();
            try
            {
                return exception != null || result != null || cancel;
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * Blocks with no limit until an outcome exists. It checks cancel, then exception, then
         * result, and the loop checks again after each wakeup to cover spurious wakeups.
         */
        public IoSession get() throws InterruptedException, ExecutionException
        {
            lock.lock();
            try
            {
                while (true)
                {
                    if (cancel)
                    {
                        throw new CancellationException("Connection canceled");
                    }
                    else
                    {
                        if (exception != null)
                        {
                            throw new ExecutionException(exception.getMessage(), exception);
                        }
                        else if (result != null)
                        {
                            return result;
                        }
                        else
                        {
                            condition.await();
                        }
                    }
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * A timeout surfaces as TimeoutException in three ways: a SocketTimeoutException from the
         * connect thread, a TimeoutException stored earlier, or this wait expiring.
         */
        public IoSession get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
        {
            lock.lock();
            try
            {
                while (true)
                {
                    if (cancel)
                    {
                        throw new CancellationException("Connection canceled");
                    }
                    else
                    {
                        if (exception != null)
                        {
                            if (exception instanceof SocketTimeoutException)
                            {
                                throw new TimeoutException("Connection timeout");
                            }
                            else if (exception instanceof TimeoutException)
                            {
                                throw (TimeoutException) exception;
                            }
                            else
                            {
                                throw new ExecutionException(exception.getMessage(), exception);
                            }
                        }
                        else if (result != null)
                        {
                            return result;
                        }
                        else
                        {
                            // On expiry the TimeoutException is stored as the future's exception,
                            // so the next pass of the loop throws it. From then on the future is
                            // failed for every caller, and a session that finishes connecting
                            // later has its socket closed by setResult.
                            if (!condition.await(timeout, unit))
                            {
                                exception = new TimeoutException("Connection timeout");
                            }
                        }
                    }
                }
            }
            finally
            {
                lock.unlock();
            }
        }
    }
}
