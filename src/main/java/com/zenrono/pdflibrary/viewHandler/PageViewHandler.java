/*
 * Empty serializable contract; it declares no methods of its own.
 */
package com.zenrono.pdflibrary.viewHandler;

import java.io.Serializable;

public interface PageViewHandler extends Serializable
{
}
