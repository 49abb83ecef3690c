/*
 * Carries the outcome of a fare-card operation: a result code and terminal commands, the card's
 * validation summary and non-CXI summary data held as DOM elements, and fare products, transaction
 * numbers, serial numbers and card state. The summaries are stored as XML elements and converted
 * on demand into pojos through Jackson and org.json, and converted back by private setters that
 * wrap generated XML in a named root element and parse it into a DOM. Setting the summary element
 * recomputes the card state from the media type present at that moment, so the media type has to
 * be set first to affect it. The with* methods fill fields and return this for chaining, and
 * notifyListener pushes each part that is present to a TerminalProxyListener.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.devicecommons.nis.enums.MediaType;
import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.rest.csc.CardState;
import com.miravex.vpos.rest.csc.CscValidationSummaryAdapter;
import com.miravex.vpos.rest.csc.CscValidationSummaryHistoryItem;
import com.miravex.vpos.rest.csc.CscValidationSummaryPojo;
import com.miravex.vpos.rest.csc.NonCXISummaryDataAdapter;
import com.miravex.vpos.rest.csc.NonCXISummaryDataPojo;
import com.miravex.vpos.rest.exchange.clipper.ClipperCardSummaryPojo;
import com.miravex.vpos.trm.TerminalProxyListener;
import com.miravex.vpos.trm.TrmCommands;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The getters/setters are called by the Jackson serializer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "trmCommands", "resultCode", "fareCardSummary", "fareProducts", "transactionNumbers",
        "serialNumber", "printedSerialNumber", "clientMessage", "saleForRefund", "cardState", "mediaType",
        "previousTransactionStatus", "nonCXISummaryData", "clipperCardSummary" })
public class FareCardResult extends AbstractResult {

    // Root element name that setValidationSummary wraps around the generated XML and that
    // getFareCardSummary looks up after converting the element back; both sides must use the same
    // name.
    private static final String CSC_VALIDATION_SUMMARY_NAME = "OpCSCValidationSummary";

    // Same role as the summary root name, used for the non-CXI summary data element.
    private static final String NON_CXI_SUMMARY_DATA_NAME = "NonCXISummaryData";

    private static final Logger LOG = LoggerFactory.getLogger(FareCardResult.class);

    // Card validation summary held as a DOM element; the pojo view is rebuilt from it on each
    // getFareCardSummary call, so edits to a returned pojo only take effect through
    // setFareCardSummary.
    private Element fareCardSummaryElement;

    // Fare instrument id handed to SaleForRefund.fromHistoryItem; set by setSaleForRefund when the
    // incoming id is numeric.
    private Integer lastHistoryFareInstrumentId;

    private List<Integer> fareProducts;

    private String serialNumber;

    private String printedSerialNumber;

    private String clientMessage;

    private CardState cardState;

    // Integer media code given to MediaType.fromInteger; a null value is treated as MediaType.CSC
    // when card state is derived.
    private Integer mediaType;

    private List<Integer> transactionNumbers;

    private PreviousTransactionStatus previousTransactionStatus;

    // When true, getSaleForRefund returns null; it has no getter, so Jackson does not write it,
    // but the copy constructor carries it over.
    private boolean isVirtual = false;

    private ClipperCardSummaryPojo clipperCardSummary;

    // Non-CXI summary element, read through getNonCXISummaryData; unlike the card summary, setting
    // it does not touch card state.
    private Element nonCXISummaryData;

    public FareCardResult() {
        fareCardSummaryElement = null;
        fareProducts = null;
    }

    public FareCardResult(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

	public FareCardResult(ResultCode resultCode, TrmCommands trmCommands) {
		this.resultCode = resultCode;
		this.trmCommands = trmCommands;
	}

    // Copy constructor: DOM elements are deep-cloned with cloneNode(true) and lists are copied
    // into new ArrayLists, so later edits to them do not reach the source; trmCommands is rebuilt
    // from its string form, while clipperCardSummary is assigned as the same reference. A null
    // argument yields an empty result.
    public FareCardResult(FareCardResult other) {
        if (other != null) {
            if (other.getFareCardSummaryElement() != null) {
                // Setting the element also derives card state, here while mediaType is still null
                // (so as CSC); the cardState copied further down replaces that derived value.
                setFareCardSummaryElement((Element) other.getFareCardSummaryElement().cloneNode(true));
            }

            setLastHistoryFareInstrumentId(other.getLastHistoryFareInstrumentId());

            if (other.getFareProducts() != null) {
                setFareProducts(new ArrayList<Integer>(other.getFareProducts()));
            }

            if (other.getTransactionNumbers() != null) {
                this.transactionNumbers = new ArrayList<Integer>(other.getTransactionNumbers());
            }

            this.setSerialNumber(other.getSerialNumber());
            this.setPrintedSerialNumber(other.getPrintedSerialNumber());
            this.setClientMessage(other.getClientMessage());
            // Copies the source's stored state as it is, overriding whatever was derived when the
            // summary element was set above.
            this.setCardState(other.getCardState());
            this.setMediaType(other.getMediaType());
            this.setPreviousTransactionStatus(other.getPreviousTransactionStatus());

            if (other.getTrmCommands() != null) {
                this.trmCommands = TrmCommands.fromString(other.getTrmCommands().toString());
            }
            this.resultCode = other.resultCode;
            if (other.getNonCXISummaryDataElement() != null) {
                setNonCXISummaryDataElement((Element) other.getNonCXISummaryDataElement().cloneNode(true));
            }
            this.clipperCardSummary = other.getClipperCardSummary();
            this.isVirtual = other.isVirtual;
        }
    }

    // setAlpoFareInstrumentIds reads both summaries, so it must run after both elements are
    // assigned; card state is derived here with a null media type.
    public FareCardResult(Element fareCardSummaryElement, List<Integer> fareProducts, Element nonCXISummaryData) {
        setFareCardSummaryElement(fareCardSummaryElement);
        this.fareProducts = fareProducts;
        this.nonCXISummaryData = nonCXISummaryData;
        setAlpoFareInstrumentIds();
    }

    public ClipperCardSummaryPojo getClipperCardSummary() {
        return this.clipperCardSummary;
    }

    public void setVirtual(boolean isVirtual) {
        this.isVirtual = isVirtual;
    }

    // Replaces the summary fields in one call and returns this; card state is derived from the
    // media type set at this moment, so withMediaType has to come first to influence it.
    public FareCardResult withCardSummary(Element fareCardSummaryElement, List<Integer> fareProducts,
            List<Integer> transactionNumbers, String serialNumber, String printedSerialNumber,
            Element nonCXISummaryData) {
        setFareCardSummaryElement(fareCardSummaryElement);
        this.fareProducts = fareProducts;
        this.transactionNumbers = transactionNumbers;
        this.serialNumber = serialNumber;
        this.printedSerialNumber = printedSerialNumber;
        this.nonCXISummaryData = nonCXISummaryData;
		setAlpoFareInstrumentIds();
        return this;
    }

    // Binds only the Clipper summary from JSON; fareProducts is stored before parsing, so it stays
    // set even when readValue throws an IOException to the caller.
    public FareCardResult withClipperCardSummary(String jsonSummary, List<Integer> fareProducts) throws IOException {
        this.fareProducts = fareProducts;
        ObjectMapper om = new ObjectMapper();
        clipperCardSummary = om.readValue(jsonSummary, ClipperCardSummaryPojo.class);
        return this;
    }

    public FareCardResult withLastHistoryFareInstrumentId(Integer lastHistoryFareInstrumentId) {
        this.lastHistoryFareInstrumentId = lastHistoryFareInstrumentId;
        return this;
    }

    public FareCardResult withClientMessage(String clientMessage) {
        this.clientMessage = clientMessage;
        return this;
    }

    // Changing the media type does not recompute cardState; a summary set earlier keeps the state
    // derived with the previous type.
    public FareCardResult withMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public FareCardResult withPreviousTransactionStatus(PreviousTransactionStatus previousTransactionStatus) {
        this.previousTransactionStatus = previousTransactionStatus;
        return this;
    }

    // Pushes each present part to the listener in a fixed order: card summary, non-CXI data, card
    // state, sale for refund, fare products, status text, transaction numbers. Null parts are
    // skipped and a null listener receives nothing.
    @Override
    public void notifyListener(TerminalProxyListener listener) {
        if (listener != null) {
            CscValidationSummaryPojo cardSummary = getFareCardSummary();
            if (cardSummary != null) {
                listener.onCardSummary(cardSummary);
            }

            NonCXISummaryDataPojo nonCXISummaryData = getNonCXISummaryData();
            if (nonCXISummaryData != null) {
                listener.onNonCXISummaryData(nonCXISummaryData);
            }

            if (cardState != null) {
                listener.onCardState(cardState);
            }

            // getSaleForRefund parses the summary element again on its own, so the summary is read
            // twice per notification.
            SaleForRefund saleForRefund = getSaleForRefund();
            if (saleForRefund != null) {
                listener.onSaleForRefund(saleForRefund);
            }

            if (fareProducts != null) {
                listener.onFareProducts(fareProducts);
            }

            if (clientMessage != null) {
                listener.onStatusText(clientMessage);
            }

            List<Integer> lastTransactionNumbers = transactionNumbers;
            if (lastTransactionNumbers != null) {
                listener.onTransactionNumbers(lastTransactionNumbers);
            }
        }
    }

    // Jackson writes the element to a string, org.json's XML.toJSONObject turns that into JSON,
    // the child under the root name is taken, bound to the adapter and converted to a pojo. A JSON
    // or IO error is logged and gives null, the same result as when no element is set.
    public CscValidationSummaryPojo getFareCardSummary() {
        String summaryStr;
        if (this.fareCardSummaryElement != null) {
            try {
                ObjectMapper tempObj = new ObjectMapper();
                // Lets a single child bind to an array field, since the XML-to-JSON step yields a
                // plain object, not a one-item array, when an element occurs once.
                tempObj.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
                summaryStr = tempObj.writeValueAsString(this.fareCardSummaryElement);
                return tempObj.readValue(XML.toJSONObject(summaryStr).get(CSC_VALIDATION_SUMMARY_NAME).toString(),
                        CscValidationSummaryAdapter.class).toFareCardSummaryPojo();
            } catch (JSONException | IOException e) {
                LOG.error("error serializing fare card summary", e);
            }
        }
        return null;
    }

    // Reverse of getFareCardSummary: the pojo is wrapped in the adapter, written as JSON and
    // passed to setValidationSummary, which replaces the element and recomputes card state. A JSON
    // write error is logged and leaves the element as it was.
    public void setFareCardSummary(CscValidationSummaryPojo fareCardSummary) {
        String summaryStr;
        try {
            ObjectMapper tempObj = new ObjectMapper();
            summaryStr = tempObj.writeValueAsString(new CscValidationSummaryAdapter(fareCardSummary));
            setValidationSummary(summaryStr);
        } catch (JsonProcessingException e) {
            LOG.error("the fareCardSummaryElement cannot be set from the CscValidationSummaryPojo", e);
        }
    }

    // Same conversion path as getFareCardSummary, keyed on the non-CXI root name; errors are
    // logged and give null.
    public NonCXISummaryDataPojo getNonCXISummaryData() {
        String nonCXISummaryStr;
        if (this.nonCXISummaryData != null) {
            try {
                ObjectMapper tempObj = new ObjectMapper();
                tempObj.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
                nonCXISummaryStr = tempObj.writeValueAsString(getNonCXISummaryDataElement());
                return tempObj.readValue(XML.toJSONObject(nonCXISummaryStr).get(NON_CXI_SUMMARY_DATA_NAME).toString(),
                        NonCXISummaryDataAdapter.class).toNonCXISummaryDataPojo();
            } catch (JSONException | IOException e) {
                LOG.error("error serializing non CXI summary", e);
            }
        }
        return null;
    }

    // Writes the pojo back as an element through setNonCXISummary; on a JSON write error the
    // stored element is kept.
    public void setNonCXISummaryData(NonCXISummaryDataPojo nonCXISummaryDataPojo) {
        String summaryStr;
        try {
            ObjectMapper tempObj = new ObjectMapper();
            summaryStr = tempObj.writeValueAsString(new NonCXISummaryDataAdapter(nonCXISummaryDataPojo));
            setNonCXISummary(summaryStr);
        } catch (JsonProcessingException e) {
            LOG.error("the nonCXISummary cannot be set from the nonCXISummaryDataPojo", e);
        }
    }

    // Builds the root-wrapped XML text and parses it into a DOM; for example JSON {"a":1} becomes
    // <OpCSCValidationSummary><a>1</a></OpCSCValidationSummary>, whose document element is stored
    // through setFareCardSummaryElement. Null input or any parse error is logged and leaves the
    // element unchanged.
    private void setValidationSummary(String validationSummary) {
        if (validationSummary == null) {
            LOG.error("validation summary xml is null");
            return;
        }
        StringBuilder xmlStr = new StringBuilder();
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            // XML.toString can emit several sibling elements; the wrapper gives them the single
            // root the parser requires and the name getFareCardSummary looks up.
            xmlStr.append(XML.LT).append(CSC_VALIDATION_SUMMARY_NAME).append(XML.GT);
            JSONObject jsonObj = new JSONObject(validationSummary);
            xmlStr.append(XML.toString(jsonObj));
            xmlStr.append(XML.LT).append(XML.SLASH).append(CSC_VALIDATION_SUMMARY_NAME).append(XML.GT);
            InputStream inputStream = new ByteArrayInputStream(xmlStr.toString().getBytes(StandardCharsets.UTF_8));
            // the generated XML never carries a DOCTYPE, so reject any to avoid external entities
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            this.setFareCardSummaryElement(doc.getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException | JSONException e) {
            LOG.error("validation summary xml string cannot be parsed\nJSON: {}\nXML :{}\nEXCEPTION:{}",
                    validationSummary, xmlStr.toString(), e);
        }
    }

    // Same build-and-parse path as setValidationSummary under the non-CXI root name, storing the
    // result through setNonCXISummaryDataElement.
    private void setNonCXISummary(String nonCXISummary) {
        if (nonCXISummary == null) {
            LOG.error("non cxi summary xml is null");
            return;
        }
        StringBuilder xmlStr = new StringBuilder();
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            xmlStr.append(XML.LT).append(NON_CXI_SUMMARY_DATA_NAME).append(XML.GT);
            JSONObject jsonObj = new JSONObject(nonCXISummary);
            xmlStr.append(XML.toString(jsonObj));
            xmlStr.append(XML.LT).append(XML.SLASH).append(NON_CXI_SUMMARY_DATA_NAME).append(XML.GT);
            InputStream inputStream = new ByteArrayInputStream(xmlStr.toString().getBytes(StandardCharsets.UTF_8));
            // the generated XML never carries a DOCTYPE, so reject any to avoid external entities
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);
            this.setNonCXISummaryDataElement(doc.getDocumentElement());
        } catch (ParserConfigurationException | SAXException | IOException | JSONException e) {
            LOG.error("non cxi summary xml string cannot be parsed\nJSON: {}\nXML :{}\nEXCEPTION:{}", nonCXISummary,
                    xmlStr.toString(), e);
        }
    }

    @JsonIgnore
    public Element getFareCardSummaryElement() {
        return fareCardSummaryElement;
    }

    // Each assignment, null included, also tries to refresh cardState; when the summary cannot be
    // read, only a warning is logged and the previous cardState stays.
    @JsonIgnore
    public void setFareCardSummaryElement(Element fareCardSummaryElement) {
        this.fareCardSummaryElement = fareCardSummaryElement;
        CscValidationSummaryPojo summaryPojo = getFareCardSummary();
        if (summaryPojo == null) {
            LOG.warn("cannot update card state, no fare card summary");
        } else {
            updateCardState(summaryPojo);
        }
    }

    @JsonIgnore
    public Integer getLastHistoryFareInstrumentId() {
        return lastHistoryFareInstrumentId;
    }

    @JsonIgnore
    public void setLastHistoryFareInstrumentId(Integer lastHistoryFareInstrumentId) {
        this.lastHistoryFareInstrumentId = lastHistoryFareInstrumentId;
    }

    public List<Integer> getFareProducts() {
        return fareProducts;
    }

    public List<Integer> getTransactionNumbers() {
        return transactionNumbers;
    }

    public void setFareProducts(List<Integer> fareProducts) {
        this.fareProducts = fareProducts;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getPrintedSerialNumber() {
        return printedSerialNumber;
    }

    public void setPrintedSerialNumber(String printedSerialNumber) {
        this.printedSerialNumber = printedSerialNumber;
    }

    public String getClientMessage() {
        return this.clientMessage;
    }

    public void setClientMessage(String clientMessage) {
        this.clientMessage = clientMessage;
    }

    public void setTransactionNumbers(List<Integer> transactionNumbers) {
        this.transactionNumbers = transactionNumbers;
    }

    // Returns null for virtual cards or when the summary or media type is missing. Otherwise it
    // builds the sale from the summary's last history item, except for a PaperCSC card whose last
    // sale type is ADD_PASS, which is skipped with a warning.
    public SaleForRefund getSaleForRefund() {
        if (this.isVirtual) {
            return null;
        }
        SaleForRefund saleForRefund = null;
        CscValidationSummaryPojo cscValidationSummaryPojo = getFareCardSummary();
        if (cscValidationSummaryPojo != null && getMediaType() != null) {
            CscValidationSummaryHistoryItem cscValidationSummaryHistoryItem = cscValidationSummaryPojo.getLastHistory();
            MediaType mediaType = MediaType.fromInteger(getMediaType());
            SalesType salesType = SalesType.fromHistoryItem(cscValidationSummaryHistoryItem);
            if (MediaType.PaperCSC.equals(mediaType) && SalesType.ADD_PASS.equals(salesType)) {
                LOG.warn("skipping sale for refund, we cannot remove any passes from LU cards!");
            } else {
                saleForRefund = SaleForRefund.fromHistoryItem(cscValidationSummaryHistoryItem,
                        lastHistoryFareInstrumentId);
            }
        }
        return saleForRefund;
    }

    // Keeps only the fare instrument id, and only when it is numeric: a sale with id "42" stores
    // 42, while a null sale or a non-numeric id leaves the stored id unchanged; the sale itself is
    // rebuilt later by getSaleForRefund.
    public void setSaleForRefund(SaleForRefund saleForRefund) {
        if (saleForRefund != null) {
            if (NumberUtils.isNumber(saleForRefund.getFareInstrumentId())) {
                int fareInstrumentId = Integer.parseInt(saleForRefund.getFareInstrumentId());
                lastHistoryFareInstrumentId = fareInstrumentId;
            }
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode(fareCardSummaryElement, fareProducts, transactionNumbers, serialNumber,
                printedSerialNumber, clientMessage, cardState, mediaType, previousTransactionStatus);
    }

    // Summaries are compared as parsed pojos, so each call parses both elements; lists use
    // deepEquals and the other fields plain equality.
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        FareCardResult other = (FareCardResult) obj;
        return Objects.equals(other.getFareCardSummary(), getFareCardSummary())
                && Objects.deepEquals(fareProducts, other.fareProducts)
                && Objects.deepEquals(transactionNumbers, other.transactionNumbers)
                && Objects.equals(other.serialNumber, serialNumber)
                && Objects.equals(other.printedSerialNumber, printedSerialNumber)
                && Objects.equals(other.clientMessage, clientMessage) && Objects.equals(other.cardState, cardState)
                && Objects.equals(other.mediaType, mediaType)
                && Objects.equals(other.previousTransactionStatus, previousTransactionStatus);
    }

    // Exposes the enum as its integer value so the JSON carries a number; setCardState maps it
    // back through CardState.fromInt.
    public Integer getCardState() {
        if (cardState == null) {
            return null;
        }
        return cardState.getValue();
    }

    public void setCardState(Integer cardState) {
        this.cardState = CardState.fromInt(cardState);
    }

    // Clears the state first, so a null pojo leaves it null; otherwise processCardState derives
    // it, with a null media type defaulting to MediaType.CSC.
    private void updateCardState(CscValidationSummaryPojo cscValidationSummaryPojo) {
        cardState = null;

        if (cscValidationSummaryPojo == null) {
            LOG.debug("null cscValidationSummaryPojo object passed into updateCardState, cardState now null");
            return;
        }

        cardState = cscValidationSummaryPojo
                .processCardState(mediaType == null ? MediaType.CSC : MediaType.fromInteger(getMediaType()));

        LOG.debug("updateCardState: cardState set to " + cardState.getValue());
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public PreviousTransactionStatus getPreviousTransactionStatus() {
        return previousTransactionStatus;
    }

    public void setPreviousTransactionStatus(PreviousTransactionStatus previousTransactionStatus) {
        this.previousTransactionStatus = previousTransactionStatus;
    }

    @JsonIgnore
    public Element getNonCXISummaryDataElement() {
        return nonCXISummaryData;
    }

    public void setNonCXISummaryDataElement(Element nonCXISummaryData) {
        this.nonCXISummaryData = nonCXISummaryData;
    }

    // Copies fare instrument ids from the non-CXI list into the card summary's ALPO entries by
    // position, e.g. ids [7, 9] go to ALPO entries 0 and 1. Nothing happens without non-CXI data
    // or with an empty id list; a missing ALPO list or a length mismatch is only logged.
    private void setAlpoFareInstrumentIds() {
        NonCXISummaryDataPojo nonCXISummaryDataPojo;
        if (getNonCXISummaryData() != null) {
            nonCXISummaryDataPojo = getNonCXISummaryData();
            CscValidationSummaryPojo cscValidationSummaryPojo = getFareCardSummary();
            if (nonCXISummaryDataPojo != null
                    && ArrayUtils.isNotEmpty(nonCXISummaryDataPojo.getFareInstrumentIdList())) {
                if (cscValidationSummaryPojo.getAlpoList() != null && nonCXISummaryDataPojo
                        .getFareInstrumentIdList().length == cscValidationSummaryPojo.getAlpoList().length) {
                    for (int i = 0; i < nonCXISummaryDataPojo.getFareInstrumentIdList().length; i++) {
                        cscValidationSummaryPojo.getAlpoList()[i].setAlpoFareInstrumentId(
                                nonCXISummaryDataPojo.getFareInstrumentIdList()[i].getFareInstrumentId());
                    }
                    // The pojo is a fresh parse, so the assigned ids are kept only by writing it
                    // back here, which also recomputes card state.
                    setFareCardSummary(cscValidationSummaryPojo);
                } else {
                    LOG.error("NonCXISummary FareInstruments list mismatch with Fare Card Summary ALPO List");
                }
            }
        }
    }

}
