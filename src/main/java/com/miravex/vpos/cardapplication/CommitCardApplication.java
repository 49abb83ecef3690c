/*
 * Card application that writes no data and reads nothing; its only job is to put a commit command
 * into a write batch. It is built as a linear fixed file of backup-data type with id -1 and zero
 * records. Its write and pending checks depend on a CommitCommandTrigger that other code must set.
 */
package com.miravex.vpos.cardapplication;

import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.app.DesFireAuthType;
import com.miravex.devicecommons.card.security.AppSecurity;
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;

public class CommitCardApplication extends CardApplication {
    public CommitCardApplication(DesFireAppType app, CSCTYPE_ID cscTypeID, SecurityMode readCommMode,
            SecurityMode writeCommMode, AppSecurity appSecurity, byte[] inputBytes) {
        super(app, cscTypeID, APPTYPE_ID_TYPE.LINEAR_FIXED_FILE, -1, 0, 0, readCommMode, writeCommMode, appSecurity,
                inputBytes, null, null, DesFireFileType.BACKUP_DATA_FILE);
    }

    @Override
    public TrmCommands addTrmCommandsToWrite(TrmCommands commands, DesFireSessionData newSessionData,
            boolean needAuthentication, DesFireAuthType authType) {
        // With no trigger, no commit is added; when the trigger is set, one commit command is
        // added and the trigger is cleared so the next batch does not repeat it.
        if (getCommitCommandTrigger() == null) {
            return commands;
        }

        if (getCommitCommandTrigger().isTriggered()) {
            commands.add(TrmCommand.createCommitCommand());
            getCommitCommandTrigger().clearTrigger();
        }

        return commands;
    }

    @Override
    public boolean isAppDataPendingWrite() {
        if (getCommitCommandTrigger() == null) {
            return false;
        }

        return getCommitCommandTrigger().isTriggered();
    }

    @Override
    protected void addTrmCommandsToRead(TrmCommands commands) {
    }
}
