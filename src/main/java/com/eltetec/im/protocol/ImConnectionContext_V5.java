package com.eltetec.im.protocol;

import com.eltetec.im.protocol.base.Handshake;
import com.eltetec.im.protocol.base.HandshakeCodec;
import com.eltetec.im.protocol.ext.filetransfer.TransferFileIm2FtsExtension;
import com.eltetec.im.protocol.ext.filetransfer.TransferFileIm2FtsExtensionCode;
import com.eltetec.im.protocol.packets.AuthenticateFailed;
import com.eltetec.im.protocol.packets.AuthenticateFailedCodec;
import com.eltetec.im.protocol.packets.AuthenticateSuccess;
import com.eltetec.im.protocol.packets.AuthenticateSuccessCodec;
import com.eltetec.im.protocol.packets.ClientAuthenticate;
import com.eltetec.im.protocol.packets.ClientAuthenticateCodec;
import com.eltetec.im.protocol.packets.Command;
import com.eltetec.im.protocol.packets.CommandCodec;
import com.eltetec.im.protocol.packets.ComponentConnect;
import com.eltetec.im.protocol.packets.ComponentConnectCodec;
import com.eltetec.im.protocol.packets.ComponentConnectResult;
import com.eltetec.im.protocol.packets.ComponentConnectResultCodec;
import com.eltetec.im.protocol.packets.GetOfflineMessage;
import com.eltetec.im.protocol.packets.Message;
import com.eltetec.im.protocol.packets.MessageCodec;
import com.eltetec.im.protocol.packets.MessageReceipt;
import com.eltetec.im.protocol.packets.MessageReceiptCodec;
import com.eltetec.im.protocol.packets.NegotiateDownloadFile;
import com.eltetec.im.protocol.packets.NegotiateDownloadFileCodec;
import com.eltetec.im.protocol.packets.NegotiateDownloadFileResult;
import com.eltetec.im.protocol.packets.NegotiateDownloadFileResultCodec;
import com.eltetec.im.protocol.packets.NegotiateUploadFile;
import com.eltetec.im.protocol.packets.NegotiateUploadFileCodec;
import com.eltetec.im.protocol.packets.NegotiateUploadFileResult;
import com.eltetec.im.protocol.packets.NegotiateUploadFileResultCodec;
import com.eltetec.im.protocol.packets.Notification;
import com.eltetec.im.protocol.packets.NotificationCodec;
import com.eltetec.im.protocol.packets.NotificationReceipt;
import com.eltetec.im.protocol.packets.NotificationReceiptCodec;
import com.eltetec.im.protocol.packets.OfflineMessages;
import com.eltetec.im.protocol.packets.OfflineMessagesCodec;
import com.eltetec.im.protocol.packets.PluginInvocation;
import com.eltetec.im.protocol.packets.PluginInvocationCodec;
import com.eltetec.im.protocol.packets.ServerTime;
import com.eltetec.im.protocol.packets.ServerTimeCodec;
import com.eltetec.im.protocol.packets.SetMessageReceiverReadyCodec;
import com.eltetec.im.protocol.packets.auth.InstanceAuthPacket;
import com.eltetec.im.protocol.packets.auth.InstanceAuthPacketCodec;
import com.eltetec.im.protocol.packets.auth.InstanceAuthResultPacket;
import com.eltetec.im.protocol.packets.auth.InstanceAuthResultPacketCodec;
import com.eltetec.im.protocol.packets.backbone.ExchangePacket;
import com.eltetec.im.protocol.packets.backbone.ExchangePacketCodec;
import com.eltetec.im.protocol.packets.backbone.im2im.FileInfoResultCodec;
import com.eltetec.im.protocol.packets.backbone.im2im.FileInfoResultPacket;
import com.eltetec.im.protocol.packets.backbone.im2im.GetFileInfoCodec;
import com.eltetec.im.protocol.packets.backbone.im2im.GetFileInfoPacket;
import com.eltetec.im.protocol.packets.exchange.GetAllMySubNodesPacket;
import com.eltetec.im.protocol.packets.exchange.GetAllMySubNodesPacketCodec;
import com.eltetec.im.protocol.packets.exchange.GetAllMySubNodesResult;
import com.eltetec.im.protocol.packets.exchange.GetAllMySubNodesResultCodec;
import com.eltetec.im.protocol.packets.filetransfer.FileUploadSuccess;
import com.eltetec.im.protocol.packets.filetransfer.FileUploadSuccessCodec;
import com.eltetec.im.protocol.packets.filetransfer.TransferFileAuthenticate;
import com.eltetec.im.protocol.packets.filetransfer.TransferFileAuthenticateCode;
import com.eltetec.im.protocol.packets.filetransfer.TransferFileAuthenticateResult;
import com.eltetec.im.protocol.packets.filetransfer.TransferFileAuthenticateResultCode;

/**
 * Version 5 registration table. The numbers are wire type identifiers shared with peers, so
 * changing one breaks compatibility. Each must be unique and within 0 to 255, because a duplicate
 * id silently replaces the earlier codec used for decoding.
 */
public class ImConnectionContext_V5 extends DefaultImConnectionContext {
  protected ImConnectionContext_V5(int connType) {
    // The version is always CURRENT_VERSION, even when the manager creates this context for an
    // unrecognized version code.
    super(connType, ImConnectionContextManager.CURRENT_VERSION);
    // Registration order has no effect, since every lookup is keyed by class or by type number.
    registerPacket(11, Handshake.class, new HandshakeCodec());

    registerPacket(51, PluginInvocation.class, new PluginInvocationCodec());
    registerPacket(50, Command.class, new CommandCodec());
    registerPacket(17, ServerTime.class, new ServerTimeCodec());
    registerPacket(32, MessageReceipt.class, new MessageReceiptCodec());
    registerPacket(31, Message.class, new MessageCodec());
    registerPacket(35, Notification.class, new NotificationCodec());
    registerPacket(36, NotificationReceipt.class, new NotificationReceiptCodec());

    registerPacket(64, ComponentConnect.class, new ComponentConnectCodec());
    registerPacket(65, ComponentConnectResult.class, new ComponentConnectResultCodec());
    registerPacket(21, ClientAuthenticate.class, new ClientAuthenticateCodec());
    registerPacket(22, AuthenticateFailed.class, new AuthenticateFailedCodec());

    // Type 34 maps GetOfflineMessage.class to SetMessageReceiverReadyCodec; encoding looks the
    // codec up by class and decoding by this number.
    registerPacket(34, GetOfflineMessage.class, new SetMessageReceiverReadyCodec());
    registerPacket(33, OfflineMessages.class, new OfflineMessagesCodec());

    registerPacket(40, NegotiateUploadFile.class, new NegotiateUploadFileCodec());
    registerPacket(41, NegotiateUploadFileResult.class, new NegotiateUploadFileResultCodec());
    registerPacket(42, NegotiateDownloadFile.class, new NegotiateDownloadFileCodec());
    registerPacket(43, NegotiateDownloadFileResult.class, new NegotiateDownloadFileResultCodec());
    // File transfer uses 221 to 223. Type 223 is registered further down but belongs to the same
    // range.
    registerPacket(221, TransferFileAuthenticate.class, new TransferFileAuthenticateCode());
    registerPacket(222, TransferFileAuthenticateResult.class,
        new TransferFileAuthenticateResultCode());

    //im2im packet
    registerPacket(226, ExchangePacket.class, new ExchangePacketCodec());
    // Types 226 to 228 are the im2im backbone packets. Keep new ids clear of this range and the
    // 234 to 237 range below.
    registerPacket(227, GetFileInfoPacket.class, new GetFileInfoCodec());
    registerPacket(228, FileInfoResultPacket.class, new FileInfoResultCodec());
    registerPacket(23, AuthenticateSuccess.class, new AuthenticateSuccessCodec());
    registerPacket(223, FileUploadSuccess.class, new FileUploadSuccessCodec());

    // Types 234 to 237 cover instance authentication and the sub-node query with its result.
    registerPacket(234, InstanceAuthPacket.class, new InstanceAuthPacketCodec());
    registerPacket(235, InstanceAuthResultPacket.class, new InstanceAuthResultPacketCodec());
    registerPacket(236, GetAllMySubNodesPacket.class, new GetAllMySubNodesPacketCodec());
    registerPacket(237, GetAllMySubNodesResult.class, new GetAllMySubNodesResultCodec());

    // Embed id 11 belongs to the separate embed-packet space, so it does not clash with
    // Handshake's packet type 11.
    registerEmbedPacket(11, TransferFileIm2FtsExtension.class,
        new TransferFileIm2FtsExtensionCode());
  }
}
