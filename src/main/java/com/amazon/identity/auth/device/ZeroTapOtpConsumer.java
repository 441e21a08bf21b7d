/*
 * Receives WhatsApp zero-tap OTP results; the class declares no members of its own.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppAutoreadConsumer;
import com.amazon.identity.mobi.whatsappautoread.data.WhatsAppZeroTapOtpResult;

public final class ZeroTapOtpConsumer implements WhatsAppAutoreadConsumer<WhatsAppZeroTapOtpResult>
{
}
