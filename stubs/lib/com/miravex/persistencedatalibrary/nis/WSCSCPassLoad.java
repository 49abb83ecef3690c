package com.miravex.persistencedatalibrary.nis;

/**
 * Stand-in (see WSCommonTransaction): one kind of NCS transaction.
 */
public class WSCSCPassLoad extends WSCommonTransaction {
}
