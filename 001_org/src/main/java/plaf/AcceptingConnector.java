/*
 * Accepts network connections on pool tasks: doStart calls the subclass's open(), picks a thread
 * pool and dispatches Acceptor tasks, each of which calls the abstract accept() in a loop while
 * the connector is running. doStop interrupts the threads those tasks recorded and closes the
 * connector. A whitelist read from configuration at construction is consulted through isRefused.
 * Subclasses report the start and end of each request through incrementActive and recordRequest,
 * which update the shared counters under statsLock only while statsStart is not -1.
 */
package plaf;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.daldelin.oak.OakConfig;
import org.eclipse.jetty.util.component.LifeCycle;

public abstract class AcceptingConnector extends LifecycleBase implements
		Connector {

	private String cachedName;
	
	private Server server;
	private ThreadPool executor;
    /**
     * Configured port, shown by toString and getDisplayName whenever getBoundPort() is zero or
     * negative.
     */
    private int localPort=0;
    private String scheme="https";
    private int confidentialPort=0;
    private String confidentialScheme = "https";
    private int integralPort=0;
    private int integrityLevel=0;
    /**
     * Number of Acceptor tasks that doStart tries to dispatch.
     */
    private int acceptorCount = 1;
    /**
     * Read timeout in milliseconds applied by configureSocket; a negative value leaves the
     * socket's timeout unchanged.
     */
    protected int soTimeout = 30000;
    private int maxIdleTime = -1;
    /**
     * Kept in milliseconds and divided by 1000 for setSoLinger, so 1500 gives a one-second linger;
     * a negative value turns linger off.
     */
    private int soLingerTime = -1;
    
    /**
     * One slot per acceptor, filled by each running Acceptor with its own thread so doStop can
     * interrupt it; null while stopped.
     */
    private transient Thread[] acceptors;

    
    private Object statsLock = new Object();
    /**
     * -1 means statistics are off, and both incrementActive and recordRequest then leave the
     * counters alone.
     */
    private transient long statsStart = -1;
    private transient int totalBytes;
    private transient int requestCount;
    private transient int activeRequests;
    private transient int minActiveRequests;
    private transient int maxActiveRequests;
    private transient long minDuration;
    private transient long maxDuration;
    private transient long totalDuration;
    private transient int minBytes;
    private transient int maxBytes;    
    
    
    /**
     * Stays null when no whitelist is configured, and isRefused then accepts every address.
     */
    private List<AddressMask> whitelist = null;
    protected boolean whitelisted = false;
    
    public AcceptingConnector() {
    	this.configureWhitelist();
    }
    
	private void configureWhitelist() {
		String whiteString = null;
		if ((whiteString = OakConfig.getString("oak.whitelist")) != null &&
				whiteString.trim().length() > 0) {
			whitelist = new CopyOnWriteArrayList<AddressMask>();
			for (String s : whiteString.split(";")) {
				try {
					AddressMask w = null;
					// indexOf > 0 needs text before the slash, so an entry such as "/8" is
					// resolved whole as a host name.
					if (s != null && s.indexOf("/") > 0) {
						String[] a = s.split("/");						
						InetAddress i = InetAddress.getByName(a[0]);
						int m = Integer.parseInt(a[1]);
						w = new AddressMask(i, m);
					} else {
						InetAddress i = InetAddress.getByName(s);
						w = new AddressMask(i, 32);						
					}
					whitelist.add(w);
				} catch (Throwable t) {
				}
			}
		}
		if (whitelist != null && whitelist.size() > 0) {
			whitelisted = true;
		}
	}
	
	// Returns true only when a whitelist is configured and the address is not covered by it.
	public final boolean isRefused(SocketAddress a) {
		if (whitelist == null || whitelist.size() == 0) {
			return false;
		}
		// Addresses that are not InetSocketAddress skip the loop and are refused while a whitelist
		// is set.
		if (a instanceof InetSocketAddress) {
			InetAddress i = ((InetSocketAddress) a).getAddress();
			for (AddressMask w : whitelist) {
				if (w.matches(i)) {
					return false;
				}
			}
		}
		return true;
	}

    
    public abstract void open() throws IOException;
        
    public final Server getServer()
    {
        return server;
    }
    
    public final void setServer(Server server)
    {
        this.server=server;
    }
    
    public final ThreadPool getExecutor()
    {
        return executor;
    }
    
    public final String getHost()
    {
        return null;
    }
 
	public final void setLocalPort(int port)
    {
        localPort=port;
    }
    
    public final int getLocalPort()
    {
        return localPort;
    }

    public final int getSoTimeout()
    {
        return soTimeout;
    }
    
    public final int getMaxIdleTime()
    {
        return maxIdleTime;
    }
    
    /**
     * open() runs before any Acceptor is dispatched, so accept() has a listener to work on.
     */
    @Override
    protected void doStart() throws Exception
    {
    	open();

    	super.doStart();

        // Without a dedicated executor the server's pool is borrowed and not started here; only a
        // separate executor that is a LifeCycle gets started.
        if (executor==null)
            executor=server.getThreadPool();
        
        if (executor!=server.getThreadPool()&&executor instanceof LifeCycle)
            ((LifeCycle)executor).start();

        acceptors = new Thread[acceptorCount];
        // The first dispatch that returns false ends the loop, so later slots in acceptors stay
        // null and those acceptors never run.
        for (int i = 0; i < acceptors.length; i++)
            if (!executor.dispatch(new Acceptor(i)))
                break;
    }
    
    
    @Override
    protected void doStop() throws Exception{
        // A pool borrowed from the server is only released by clearing the field, because stopping
        // it belongs to the server; a dedicated one is stopped.
        if (executor==server.getThreadPool())
            executor=null;
        else if (executor instanceof LifeCycle)
            ((LifeCycle)executor).stop();
        
        // The field is nulled before the interrupts so that an Acceptor that starts late finds
        // null and returns at once.
        Thread[] threads = acceptors;
        acceptors = null;
        
        if (threads!=null)
        {
            for (int i=0;i<threads.length;i++)
            {
                Thread thread=threads[i];
                if (thread!=null)
                    thread.interrupt();
            }
        }
        
        try{close();} catch (IOException e){}
        super.doStop();
    }

    /**
     * Turns off Nagle's algorithm, sets the read timeout and linger; any exception while setting
     * these options is swallowed and the socket is used as it is.
     */
    protected void configureSocket(Socket socket) throws IOException{
        try
        {
        	socket.setTcpNoDelay(true);
            if(soTimeout>=0) socket.setSoTimeout(soTimeout);
            
            if (soLingerTime>=0)
            	socket.setSoLinger(true,soLingerTime/1000);
            else
            	socket.setSoLinger(false,0);

        }
        catch (Exception e){}
    }
        
	public final int getQueueSize()
	{
		return 0;
	}
	
	public void handle(EndPoint endPoint, AuthServletRequest request) throws IOException 
	{

	}
	
	public final String getConfidentialScheme() {
		return confidentialScheme;
	}
	  
	
	public boolean isConfidential(AuthServletRequest request)
	{
	    return false;
	}

	public final int getIntegralPort() 
	{
		return 0;
	}
	public final String getScheme() {
		return scheme;
	}
	public boolean isIntegral(AuthServletRequest request)
	{
	    return false;
	}
	protected abstract void accept() throws IOException, InterruptedException;

	public final boolean isLowResources()
	{
		return false;
	}

    /**
     * Each task registers its thread in acceptors[index], renames it with the index and the
     * connector's toString, and lowers its priority by one. It then calls accept() until the
     * connector stops running, printing each exception and continuing. The finally block restores
     * the name and priority.
     */
    private final class Acceptor implements Runnable{

    	private AcceptingConnector owner = AcceptingConnector.this;
    	private int index=0;
        Acceptor(int id) {index=id;}
        public final void run()
        {
            Thread current = Thread.currentThread();
            // Stopped before this task ran: there is nothing to accept for.
            Thread[] threads = owner.acceptors;
            if (threads == null)
                return;
            threads[this.index] = current;
            String name= current.getName();
            current.setName(name + " - Acceptor" + this.index + " " + this.owner);
            try
            {
                current.setPriority(current.getPriority() - 1);
                while(this.owner.isRunning())
                {
                    try {this.owner.accept();}
					catch (AcceptException e) {e.printStackTrace();}
					catch (IOException e) {e.printStackTrace();}
                    catch (Exception e) {e.printStackTrace();}
                }
            }
            finally
            {
                current.setPriority(current.getPriority() + 1);
                current.setName(name);
                // Only acceptor 0 closes the connector, so close runs once even when several
                // acceptors end.
                try{if(this.index == 0) this.owner.close();}
                catch (IOException e){};
            }
        }
    }
	
	@Override
	public String toString()
	{
		String name = this.getClass().getName();
		int dot=name.lastIndexOf('.');
		if (dot>0)
			name=name.substring(dot+1);
		return name+" @ " + "0.0.0.0" + ":" + ((getBoundPort() <= 0)?this.localPort:getBoundPort());
		
	}
	
	/**
	 * Built on the first call and cached, so a port bound after that call does not change the
	 * name.
	 */
	public final String getDisplayName() {
		if (cachedName == null) {
			cachedName = "0.0.0.0" + ":" + ((getBoundPort() <= 0)?this.localPort:getBoundPort());		
		}
		return cachedName;
	}
	
    protected final void incrementActive()
	{
		if (statsStart==-1)
			return;
		synchronized(statsLock)
		{
			activeRequests++;
			if (activeRequests>maxActiveRequests)
				maxActiveRequests=activeRequests;
		}
	}
	
    /**
     * Adds one finished connection's byte count and elapsed time to the totals and adjusts the
     * minimum and maximum values. A stored minimum of 0 counts as unset, so after durations 0 and
     * 40 minDuration reads 40.
     */
    protected final void recordRequest(TrackedConnection evt)
	{
		if (statsStart>=0)
		{
			synchronized(statsLock)
			{
				int bytes=evt.getByteCount();
				totalBytes+=bytes;
				long duration=System.currentTimeMillis()-evt.getStartTime();
				requestCount++;
				activeRequests--;
				totalDuration+=duration;
				
				// Clamps the count when recordRequest runs without a matching incrementActive.
				if (activeRequests<0)
				{
					activeRequests=0;
				}
				if (activeRequests<minActiveRequests)
				{
					minActiveRequests=activeRequests;
				}
				if (minDuration==0 || duration<minDuration)
				{
					minDuration=duration;
				}
				if (duration>maxDuration)
				{
					maxDuration=duration;
				}
				if (minBytes==0 || bytes<minBytes)
				{
					minBytes=bytes;
				}
				if (bytes>maxBytes)
				{
					maxBytes=bytes;
				}
			}
		}
		// The event is released whether or not statistics are on.
		evt.release();
	}

}
