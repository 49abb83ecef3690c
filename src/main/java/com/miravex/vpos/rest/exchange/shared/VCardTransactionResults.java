/*
 * Collects the transactions parsed from a transaction response string, sorted by their concrete
 * type. Initialize and issue are held as single objects; value loads, pass loads, value removes
 * and pass removes are held in lists. populateTransactions parses the string with
 * NCSTransactionDeserializer and routes each entry through an instanceof chain. toString and
 * getTransactionString render the current contents as JSON. The lists start empty and are only
 * appended to, so calling populateTransactions twice accumulates list entries, while the single
 * fields are overwritten. equals and hashCode cover all six fields.
 */
package com.miravex.vpos.rest.exchange.shared;

import com.miravex.persistencedatalibrary.nis.WSCSCInitialize;
import com.miravex.persistencedatalibrary.nis.WSCSCIssue;
import com.miravex.persistencedatalibrary.nis.WSCSCPassLoad;
import com.miravex.persistencedatalibrary.nis.WSCSCPassRemove;
import com.miravex.persistencedatalibrary.nis.WSCSCValueLoad;
import com.miravex.persistencedatalibrary.nis.WSCSCValueRemove;
import com.miravex.persistencedatalibrary.nis.WSCommonTransaction;
import com.miravex.vpos.util.NCSTransactionDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entity bean to contain all of the vCard specific NCS Transactions so that they can be easily queried and converted.<br>
 * The NCSTransactionDeserializer class is used to convert a Transaction Response String in to a list of
 * WSCommonTransaction objects
 * 
 * @see NCSTransactionDeserializer
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"issueTransaction", "initializeTransaction",
    "valueLoadTransaction", "passLoadTransaction", "valueRemoveTransaction",
    "passRemoveTransaction"})
public class VCardTransactionResults
{
    private static Logger log = LoggerFactory.getLogger( VCardTransactionResults.class );

    // Holds the last initialize transaction seen; a later one in the same or a following parse
    // replaces it.
    private WSCSCInitialize initializeTransaction;
    private WSCSCIssue      issueTransaction;
    // The lists are created up front so populateTransactions can append without creating them
    // first.
    private List<WSCSCValueLoad>  valueLoadTransaction  = new ArrayList<WSCSCValueLoad>();
    private List<WSCSCPassLoad>   passLoadTransaction   = new ArrayList<WSCSCPassLoad>();
    private List<WSCSCValueRemove> valueRemoveTransaction = new ArrayList<WSCSCValueRemove>();
    private List<WSCSCPassRemove> passRemoveTransaction = new ArrayList<WSCSCPassRemove>();

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object o )
    {
        if( o == this )
        {
            return true;
        }
        if( !(o instanceof VCardTransactionResults) )
        {
            return false;
        }
        VCardTransactionResults other = (VCardTransactionResults) o;
        // Asking the other object whether it accepts this one keeps equals symmetric if a subclass
        // overrides canEqual.
        if( !other.canEqual( (Object) this ) )
        {
            return false;
        }
        WSCSCIssue this$issueTransaction = this.getIssueTransaction();
        WSCSCIssue other$issueTransaction = other.getIssueTransaction();
        // The comparison is null-safe: both null counts as equal, while one null is unequal.
        if( this$issueTransaction == null ? other$issueTransaction != null : !this$issueTransaction.equals( other$issueTransaction ) )
        {
            return false;
        }
        WSCSCInitialize this$initializeTransaction = this.getInitializeTransaction();
        WSCSCInitialize other$initializeTransaction = other.getInitializeTransaction();
        if( this$initializeTransaction == null ? other$initializeTransaction != null : !this$initializeTransaction.equals( other$initializeTransaction ) )
        {
            return false;
        }
        List<WSCSCValueLoad> this$valueLoadTransaction = this.getValueLoadTransaction();
        List<WSCSCValueLoad> other$valueLoadTransaction = other.getValueLoadTransaction();
        // List.equals compares elements pairwise in order, so the same transactions in a different
        // order make the results unequal.
        if( this$valueLoadTransaction == null ? other$valueLoadTransaction != null : !this$valueLoadTransaction.equals( other$valueLoadTransaction ) )
        {
            return false;
        }
        List<WSCSCPassLoad> this$passLoadTransaction = this.getPassLoadTransaction();
        List<WSCSCPassLoad> other$passLoadTransaction = other.getPassLoadTransaction();
        if( this$passLoadTransaction == null ? other$passLoadTransaction != null : !this$passLoadTransaction.equals( other$passLoadTransaction ) )
        {
            return false;
        }
        List<WSCSCValueRemove> this$valueRemoveTransaction = this.getValueRemoveTransaction();
        List<WSCSCValueRemove> other$valueRemoveTransaction = other.getValueRemoveTransaction();
        if( this$valueRemoveTransaction == null ? other$valueRemoveTransaction != null : !this$valueRemoveTransaction.equals( other$valueRemoveTransaction ) )
        {
            return false;
        }
        List<WSCSCPassRemove> this$passRemoveTransaction = this.getPassRemoveTransaction();
        List<WSCSCPassRemove> other$passRemoveTransaction = other.getPassRemoveTransaction();
        if( this$passRemoveTransaction == null ? other$passRemoveTransaction != null : !this$passRemoveTransaction.equals( other$passRemoveTransaction ) )
        {
            return false;
        }
        return true;
    }

    protected boolean canEqual( Object other )
    {
        return other instanceof VCardTransactionResults;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // The hash starts at 1 and folds in each field as result * 59 + fieldHash, with 43 for
        // null. With no issue or initialize transaction, the first two steps give 1*59+43=102 and
        // 102*59+43=6061. Each empty list then adds 1, since an empty List hashes to 1, and the
        // arithmetic wraps on int overflow.
        int PRIME = 59;
        int result = 1;
        WSCSCIssue $issueTransaction = this.getIssueTransaction();
        result = result * PRIME + ($issueTransaction == null ? 43 : $issueTransaction.hashCode());
        WSCSCInitialize $initializeTransaction = this.getInitializeTransaction();
        result = result * PRIME + ($initializeTransaction == null ? 43 : $initializeTransaction.hashCode());
        List<WSCSCValueLoad> $valueLoadTransaction = this.getValueLoadTransaction();
        result = result * PRIME + ($valueLoadTransaction == null ? 43 : $valueLoadTransaction.hashCode());
        List<WSCSCPassLoad> $passLoadTransaction = this.getPassLoadTransaction();
        result = result * PRIME + ($passLoadTransaction == null ? 43 : $passLoadTransaction.hashCode());
        List<WSCSCValueRemove> $valueRemoveTransaction = this.getValueRemoveTransaction();
        result = result * PRIME + ($valueRemoveTransaction == null ? 43 : $valueRemoveTransaction.hashCode());
        List<WSCSCPassRemove> $passRemoveTransaction = this.getPassRemoveTransaction();
        result = result * PRIME + ($passRemoveTransaction == null ? 43 : $passRemoveTransaction.hashCode());
        return result;
    }

    public void setInitializeTransaction( WSCSCInitialize initializeTransaction )
    {
        this.initializeTransaction = initializeTransaction;
    }
    public void setIssueTransaction( WSCSCIssue issueTransaction )
    {
        this.issueTransaction = issueTransaction;
    }
    // The setters store the reference they are given, so a later populateTransactions appends into
    // the caller's list rather than a copy.
    public void setPassLoadTransaction( List<WSCSCPassLoad> passLoadTransaction )
    {
        this.passLoadTransaction = passLoadTransaction;
    }
    public void setPassRemoveTransaction( List<WSCSCPassRemove> passRemoveTransaction )
    {
        this.passRemoveTransaction = passRemoveTransaction;
    }
    public void setValueLoadTransaction( List<WSCSCValueLoad> valueLoadTransaction )
    {
        this.valueLoadTransaction = valueLoadTransaction;
    }
    public void setValueRemoveTransaction( List<WSCSCValueRemove> valueRemoveTransaction )
    {
        this.valueRemoveTransaction = valueRemoveTransaction;
    }
    public WSCSCIssue getIssueTransaction()
    {
        return issueTransaction;
    }
    public WSCSCInitialize getInitializeTransaction()
    {
        return initializeTransaction;
    }
    public List<WSCSCValueLoad> getValueLoadTransaction()
    {
        return valueLoadTransaction;
    }
    public List<WSCSCPassLoad> getPassLoadTransaction()
    {
        return passLoadTransaction;
    }
    public List<WSCSCValueRemove> getValueRemoveTransaction()
    {
        return valueRemoveTransaction;
    }
    public List<WSCSCPassRemove> getPassRemoveTransaction()
    {
        return passRemoveTransaction;
    }

    /**
     * @param transactionsString  the  transactionsString
     */
    public void populateTransactions( String transactionsString )
    {
        // All parsing is delegated to the deserializer; this method only sorts what comes back.
        List<WSCommonTransaction> transActionsList = NCSTransactionDeserializer.deserialize( transactionsString );

        Iterator<WSCommonTransaction> i = transActionsList.iterator();

        while( i.hasNext() )
        {
            // Each entry goes to the first branch whose type matches. An entry that matches none
            // of the six types is dropped without notice.
            Object tmp = i.next();

            if( tmp instanceof WSCSCInitialize )
            {
                // Initialize and issue are single-valued, so when several arrive only the last one
                // is kept.
                initializeTransaction = (WSCSCInitialize) tmp;
            }
            else if( tmp instanceof WSCSCIssue )
            {
                issueTransaction = (WSCSCIssue) tmp;
            }
            else if( tmp instanceof WSCSCValueLoad )
            {
                // Load and remove entries accumulate in the order the deserializer returned them,
                // which is the order equals relies on.
                valueLoadTransaction.add( (WSCSCValueLoad) tmp );
            }
            else if( tmp instanceof WSCSCPassLoad )
            {
                passLoadTransaction.add( (WSCSCPassLoad) tmp );
            }
            else if( tmp instanceof WSCSCValueRemove )
            {
                valueRemoveTransaction.add( (WSCSCValueRemove) tmp );
            }
            else if( tmp instanceof WSCSCPassRemove )
            {
                passRemoveTransaction.add( (WSCSCPassRemove) tmp );
            }

        }
    }

    @Override
    public String toString()
    {
        // A new mapper is built on every call. The class-level NON_EMPTY annotation still governs
        // this bean's own properties, so empty lists and absent transactions are omitted from the
        // output.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion( JsonInclude.Include.NON_NULL );

        // If serialization fails, the error is logged and this empty string is returned, so
        // callers never see the exception.
        String json = "";

        try
        {
            json = mapper.writeValueAsString( this );
        }
        catch ( JsonProcessingException e )
        {
            log.error( "Error converting toString! ", e );
        }

        return json;
    }

    /**
     * @return JSON string of all contained transactions
     */
    public @JsonIgnore
    String getTransactionString()
    {
        // @JsonIgnore keeps Jackson from treating this getter as a "transactionString" property.
        // Without it, serializing the bean would call toString again and recurse during
        // serialization.
        return this.toString();
    }
}
