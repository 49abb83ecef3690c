package com.miravex.vpos.trm;

public interface ICardProxy {

    /**
     * Status word 90 00 that marks a successful card response. It is compared against the last two
     * response bytes.
     */
    public static final byte[] SC_OK = new byte[]{(byte)0x90, (byte)0x00};

    /**
     * Executes {@link TrmCommands} on the reader
     * @param TrmCmds The commands to execute on the card
     * @return TrmResponses List of card response data
     */
    public TrmResponses executeCommandsOnReader(TrmCommands TrmCmds);

}
