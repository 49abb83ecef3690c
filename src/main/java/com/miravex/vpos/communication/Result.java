package com.miravex.vpos.communication;

import com.miravex.vpos.rest.exchange.AbstractResult;
import com.miravex.vpos.rest.exchange.CloseSessionResult;
import com.miravex.vpos.rest.exchange.ErrorResult;
import com.miravex.vpos.rest.exchange.FareCardResult;
import com.miravex.vpos.rest.exchange.OpenSessionResult;
import com.miravex.vpos.trm.TerminalProxyListener;
import com.miravex.vpos.trm.TrmCommands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps one AbstractResult together with the class it was declared as. The type checks and typed
 * getters go by that class, not by the wrapped object's runtime type.
 */
public class Result<T extends AbstractResult> implements IVPOSResult{

	private static Logger log = LoggerFactory.getLogger(Result.class);
    
	private T vposResult;
	private Class typeClass;    
	
	
	/**
	 * Initialize a VPOS Result object with the result of a VPOS transaction.
	 * @param vposResult the class that represents the result of a VPOS transaction
	 * @param typeClass used to specify the type of VPOS result (Open/Close/Fare Card/Error/....)
	 */
	public Result(T vposResult, @SuppressWarnings("rawtypes") Class typeClass) {
		super();
		
		// Both arguments are required. A null fails here, so the delegating methods below never
		// dereference null.
		if (vposResult == null) {
			throw new RuntimeException("Cannot handle a null VPOS Result.");
		}
		
		if (typeClass == null) {
			throw new RuntimeException("Cannot handle a null VPOS Result type.");
		}
		
		
		this.vposResult = vposResult;
		// typeClass is not checked against vposResult. If they disagree, a typed getter's cast
		// throws ClassCastException.
		this.typeClass = typeClass;        
	}
	
	
	
	
	/**
	 * notify the TerminalProxyListener with the result of the transaction
	 */
	@Override
	public void notifyListener(TerminalProxyListener listener) {
		this.vposResult.notifyListener(listener);
	}
	
	/**
	 * @return TrmCommands object that contains the response for the Terminal Proxy
	 */
	@Override
	public TrmCommands getTrmCommands() {
		return vposResult.getTrmCommands();
	}

	/**
	 * set the result code for this transaction
	 * @param resultCode
	 */
	@Override
	public void setResultCode(ResultCode resultCode) {
		vposResult.setResultCode(resultCode);
	}

	/**
	 * @return result code
	 */
	@Override
    public ResultCode getResultCode(){    	
    	return this.vposResult.getResultCode();
    }	

	/**
	 * set the commands for the Terminal Proxy as JSON
	 * @param jsonCommands
	 */
	@Override
	public void setTrmCommands(String jsonCommands) {
		vposResult.setTrmCommands(jsonCommands);
	}

	/**
	 * @return the commands for the Terminal Proxy as byte array
	 */
	@Override
	public byte[] getTrmCommandsAsByteArr() {
		return vposResult.getTrmCommandsAsByteArr();
	}
	
	/**
	 * @return true if the result of the transaction is an error
	 */
	@Override
	public boolean isError() {
		return vposResult.isError();
	}

	/**
	 * @return true if the result of the transaction is continue
	 */
	@Override
	public boolean isContinue() {
		return vposResult.isContinue();
	}

	/**
	 * @return true if the result of the transaction is ok
	 */
	@Override
	public boolean isOk() {
		return vposResult.isOk();
	}
	
	/**
	 * @return true if this Result is an {@link ErrorResult} 
	 */
	public boolean isErrorResult() {
		// This is an identity comparison, so passing a subclass of ErrorResult as typeClass does
		// not count as ErrorResult. The checks below work the same way.
		return typeClass == ErrorResult.class;
	}
	
	/**
	 * @return true if this Result is an {@link OpenSessionResult} 
	 */
	public boolean isOpenSessionResult() {
		return typeClass == OpenSessionResult.class;
	}
	
	/**
	 * @return true if this Result is a {@link CloseSessionResult} 
	 */
	public boolean isCloseSessionResult() {
		return typeClass == CloseSessionResult.class;
	}
		
	/**
	 * @return true if this Result is a {@link FareCardResult} 
	 */
	public boolean isFareCardResult() {
		return typeClass != null && typeClass == FareCardResult.class;
	}
	
	/**
	 * Returns null after logging an error when typeClass is not ErrorResult, so callers check
	 * isErrorResult first. The other typed getters follow the same rule.
	 */
	public ErrorResult getErrorResult() {
		if (typeClass == ErrorResult.class) {
			return (ErrorResult) vposResult;
		}
		log.error("cannot convert this Result to ErrorResult");
		return null;
	}
	
	public OpenSessionResult getOpenSessionResult() {
		if (typeClass == OpenSessionResult.class) {
			return (OpenSessionResult) vposResult;
		}
		log.error("cannot convert this Result to OpenSessionResult");
		return null;
	}
	
	public FareCardResult getFareCardResult() {
		if (typeClass == FareCardResult.class) {
			return (FareCardResult) vposResult;
		}
		
		log.error("cannot convert this Result to FareCardResult");
		return null;
	}
	
	public CloseSessionResult getCloseSessionResult() {
		if (typeClass == CloseSessionResult.class) {
			return (CloseSessionResult) vposResult;
		}

		log.error("cannot convert this Result to CloseSessionResult");
		return null;
	}

	public AbstractResult getAbstractResult(){
		return vposResult;
	}
	
	@Override
	public String toString() {
		return vposResult.toString();
	}

	/**
	 * hashCode and equals both delegate to the wrapped result, so they stay consistent with each
	 * other.
	 */
	@Override
	public int hashCode() {
		return vposResult.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// A Result passed as obj is unwrapped first, so its wrapped result is compared.
		if (obj instanceof Result) {
			obj = ((Result<?>) obj).vposResult;
		}
		return vposResult.equals(obj);
	}
}
