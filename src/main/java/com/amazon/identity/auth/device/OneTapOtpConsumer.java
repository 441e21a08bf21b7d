/*
 * Receives WhatsApp one-tap OTP results; the class declares no members of its own.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppAutoreadConsumer;
import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppOneTapOtpResult;

public final class OneTapOtpConsumer implements WhatsAppAutoreadConsumer<WhatsAppOneTapOtpResult>
{
}
