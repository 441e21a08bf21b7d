/*
 * Receives WhatsApp autoread error results; the class declares no members of its own.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppAutoreadConsumer;
import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppAutoreadErrorResult;

public final class AutoreadErrorConsumer implements WhatsAppAutoreadConsumer<WhatsAppAutoreadErrorResult>
{
}
