/*
 * Drives TerminalProxy.waitForCard against a MockRTACardReader, using a VPOSChannel and a
 * TerminalProxyListener built as JDK dynamic proxies. Both proxies log every call into the shared
 * calls and args lists in the order they happen. A test can therefore assert one sequence that
 * spans channel and listener, and look up any call's arguments through the index of its method
 * name. Channel answers are scripted by method name, and the listener answers null to everything.
 */
package com.miravex.vpos.trm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miravex.vpos.communication.Result;
import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.communication.VPOSChannel;
import com.miravex.vpos.rest.exchange.CloseSessionResult;
import com.miravex.vpos.rest.exchange.ErrorResult;
import com.miravex.vpos.rest.exchange.FareCardResult;
import com.miravex.vpos.rest.exchange.OpenSessionResult;
import com.miravex.vpos.trm.mock.MockRTACardReader;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

/**
 * A terminal session over a mock card, with the channel and listener a caller hands in.
 */
public class TerminalSessionTest {

    /**
     * calls and args are parallel lists: entry i of each belongs to the same invocation, whichever
     * proxy received it.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recording(Class<T> type, BiFunction<String, Object[], Object> answer) {
        // Wraps any interface, records the method name and argument array, and returns whatever
        // the scripted answer gives; for methods with no parameters the JDK passes a null array.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, a) -> {
            calls.add(method.getName());
            args.add(a);
            return answer.apply(method.getName(), a);
        });
    }

    private TerminalProxy proxy(VPOSChannel channel) {
        // The listener needs no answers, only the record of what it was told.
        TerminalProxy proxy = new TerminalProxy(recording(TerminalProxyListener.class, (name, a) -> null));
        proxy.setReader(new MockRTACardReader());
        proxy.setChannel(channel);
        return proxy;
    }

    /**
     * A command with use case READ; a Command with no use case is rejected, as
     * errorsReachTheListener shows.
     */
    private static Command read() {
        Command command = new Command();
        command.setUsecase(COMMAND_ID.READ);
        return command;
    }

    @Test
    public void sessionOpensRunsTheCommandAndCloses() throws Exception {
        // Script that open hands back: authenticate sector 2 with the all-0xFF key, then read one
        // block from block 8.
        TrmCommands readStoredValue = new TrmCommands();
        readStoredValue.add(TrmCommand.createAuthA(2, new byte[] { -1, -1, -1, -1, -1, -1 }));
        readStoredValue.add(TrmCommand.createRead(8, 1));
        // Any method other than open and cardSummary, close included, gets a CloseSessionResult.
        VPOSChannel channel = recording(VPOSChannel.class, (name, a) -> {
            switch (name) {
                case "open":
                    return new Result<>(new OpenSessionResult("S1", readStoredValue, ResultCode.OK, false, "tap"),
                            OpenSessionResult.class);
                case "cardSummary":
                    // The client message "read" should reach the listener as status text.
                    return new Result<>(new FareCardResult(ResultCode.OK).withClientMessage("read"), FareCardResult.class);
                default:
                    return new Result<>(new CloseSessionResult(ResultCode.OK, null, Arrays.asList(7)), CloseSessionResult.class);
            }
        });

        proxy(channel).waitForCard(read());

        // The status text arrives after the card summary and before the session is closed.
        assertEquals(Arrays.asList("open", "cardSummary", "onStatusText", "close"), calls);
        Object[] open = args.get(calls.indexOf("open"));
        assertEquals((byte) 0x08, open[0]);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, (byte[]) open[1]);
        TrmResponses read = (TrmResponses) args.get(calls.indexOf("cardSummary"))[0];
        // The read response is a 00 status byte followed by block 8 exactly as the mock card holds
        // it.
        assertArrayEquals(DatatypeConverter.parseHexBinary("00" + "01000000000000000000000000007f28"), read.get(1).getData());
        assertEquals("read", args.get(calls.indexOf("onStatusText"))[0]);
        // close receives responses equal to the ones sent with cardSummary.
        assertEquals(read, args.get(calls.indexOf("close"))[0]);
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        // A channel that answers null to open produces an onError call rather than an exception
        // from waitForCard.
        proxy(recording(VPOSChannel.class, (name, a) -> null)).waitForCard(read());
        ErrorResult noOpen = (ErrorResult) args.get(calls.indexOf("onError"))[0];
        assertEquals("channel.open returned null", noOpen.getDetailMessage());

        // The second proxy records into the same lists, so they are cleared first to keep indexOf
        // pointing at its calls.
        calls.clear();
        args.clear();
        // A Command with no use case is refused before the channel is touched, so open is never
        // called.
        proxy(recording(VPOSChannel.class, (name, a) -> null)).waitForCard(new Command());
        assertEquals("invalid proxy command", ((ErrorResult) args.get(calls.indexOf("onError"))[0]).getDetailMessage());
        assertTrue(!calls.contains("open"));
    }
}
