/*
 * Shared base holding the session id for the iOS request and result bodies; its group sequence
 * provider chooses the validation groups for each instance at validation time.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.rest.exchange.ios.validation.IOSSessionIdBaseSequenceProvider;

import org.hibernate.validator.group.GroupSequenceProvider;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
@GroupSequenceProvider(IOSSessionIdBaseSequenceProvider.class)
public abstract class IOSSessionIdBase
{
    protected String sessionId;
}
