package com.miravex.devicecommons.card.format;

/**
 * Abstract class extended by all card image objects.
 */
public abstract class CardImage implements ICardImage {}
