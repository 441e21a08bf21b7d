/*
 * Receives WhatsApp autoread support info; the class declares no members of its own.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppAutoreadConsumer;
import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppAutoreadSupportInfo;

public final class AutoreadSupportConsumer implements WhatsAppAutoreadConsumer<WhatsAppAutoreadSupportInfo>
{
}
