/*
 * Android service that owns a single payment processor connection and relays its callbacks to
 * registered listeners. It implements the status and transaction callback interfaces itself, so
 * the binder passes it to the processor, and each callback is forwarded in turn to every listener
 * in the matching set. The listener sets and the binder are created in onCreate, which the system
 * runs before onBind hands the binder to a client, so they exist for any binder call.
 */
package com.mobile.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mobile.connect.Environment;
import com.mobile.connect.PaymentProvider;
import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.listener.StatusListener;
import com.mobile.connect.listener.TransactionCallback;
import com.mobile.connect.transaction.PaymentProcessor;
import com.mobile.connect.transaction.Transaction;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PWConnectService extends Service implements StatusListener, TransactionCallback {

    /** Holds all registered payment listeners. */
    private Set<TransactionCallback> paymentListeners;
	private Set<StatusListener> statusListeners;
	
	/** Holds all parties interested in the framework events. */
    private Set<Object> observers;
    
    /** Binder handed out to clients. */
	private PWConnectBinder binder;
	
	/** Holds the active payment connection. */
	private PaymentProcessor connection;
    
	protected PaymentProcessor getConnection() {
        return connection;
    }
    
    public void addStatusListener(StatusListener listener) {
		this.statusListeners.add(listener);
	}
    
    protected void addPaymentListener(TransactionCallback listener) {
        this.paymentListeners.add(listener);
    }
    
    /**
     * Creates the connection to the Payment Backend.
     */
    protected void connect(final Environment environment, final String providerToken, final String... schemes) throws PWException {
        // Replaces any previous connection; if createTransaction throws, the assignment is skipped
        // and the earlier connection, or null, remains.
        connection = PaymentProvider.createTransaction(this, environment, providerToken, schemes);
    }
    
    @Override
    public void onSuccess(Transaction transaction) {
    	// Iterates a copy-on-write snapshot, so a listener that removes itself inside its callback
    	// does not disturb this loop or cause ConcurrentModificationException.
    	for (TransactionCallback listener : this.paymentListeners) {
    		listener.onSuccess(transaction);
    	}
    }

    @Override
    public void onError(Transaction transaction, PWError error) {
    	for (TransactionCallback listener : this.paymentListeners) {
    		listener.onError(transaction, error);
    	}
    }

    @Override
    public void onStatusChanged(String statusText, Transaction transaction) {
    	for (StatusListener listener : this.statusListeners) {
    		listener.onStatusChanged(statusText, transaction);
    	}
    }

	public void removeStatusListener(StatusListener listener) {
		this.statusListeners.remove(listener);
	}
	
	protected void removePaymentListener(TransactionCallback listener) {
		this.paymentListeners.remove(listener);
	}
	
	@Override
    public void onCompleted(Transaction transaction) {
    	for (TransactionCallback listener : this.paymentListeners) {
    		listener.onCompleted(transaction);
    	}
    }

    @Override
    public void onCompletedWithError(Transaction transaction, PWError error) {
    	for (TransactionCallback listener : this.paymentListeners) {
    		listener.onCompletedWithError(transaction, error);
    	}
    }
	
    @Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
   public int onStartCommand(Intent intent, int flags, int startId) {
       // Asks the system to recreate the service after it is killed; the connection field starts
       // null again in the new instance, so connect must be repeated.
       return START_STICKY;
   }
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Copy-on-write sets ignore duplicate registrations and keep iteration consistent while
        // other threads add or remove listeners.
        this.paymentListeners = new CopyOnWriteArraySet<TransactionCallback>();
        this.observers = new CopyOnWriteArraySet<Object>();
        this.statusListeners = new CopyOnWriteArraySet<StatusListener>();
        this.binder = new PWConnectBinder(this);
    }
	
	@Override
	public void onDestroy() {
	}
}
