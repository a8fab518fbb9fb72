/*
 * Defines protocol version 5 by filling the inherited registry in its constructor. Each
 * registerPacket call pairs a packet type number with a packet class and a freshly made codec, and
 * the last call adds the single embedded extension. ImConnectionContextManager builds it for
 * version 5 and for any version it does not recognise, and publishes it only after this
 * constructor returns.
 */
package com.eltetec.im.protocol;

import com.eltetec.im.protocol.base.EmbedPacketTypes;
import com.eltetec.im.protocol.base.Handshake;
import com.eltetec.im.protocol.base.HandshakeCodec;
import com.eltetec.im.protocol.base.PacketTypes;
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
 * All registration runs inside the constructor, so the tables are complete before the manager's
 * putIfAbsent makes the instance visible to other threads.
 */
public class ImConnectionContext_V5 extends DefaultImConnectionContext {
  /**
   * Protected, so code outside its package and subclasses obtains it through
   * ImConnectionContextManager; the version passed up is always CURRENT_VERSION, whatever version
   * the caller requested.
   */
  protected ImConnectionContext_V5(int connType) {
    super(connType, ImConnectionContextManager.CURRENT_VERSION);
    // Each PacketTypes value must lie in 0 to 255, since registerPacket stores the codec in a
    // 256-slot array; a value out of range throws here and the context is never created. Two
    // classes sharing a type number would leave only the later codec in the array.
    registerPacket(PacketTypes.HANDSHAKE, Handshake.class, new HandshakeCodec());

    // Messaging, receipt and notification packets. Each gets its own codec object, so contexts
    // built for different connection types share no codec instances.
    registerPacket(PacketTypes.PLUGIN_INVOCATION, PluginInvocation.class, new PluginInvocationCodec());
    registerPacket(PacketTypes.COMMAND, Command.class, new CommandCodec());
    registerPacket(PacketTypes.SERVER_TIME, ServerTime.class, new ServerTimeCodec());
    registerPacket(PacketTypes.MESSAGE_RECEIPT, MessageReceipt.class, new MessageReceiptCodec());
    registerPacket(PacketTypes.MESSAGE, Message.class, new MessageCodec());
    registerPacket(PacketTypes.NOTIFICATION, Notification.class, new NotificationCodec());
    registerPacket(PacketTypes.NOTIFICATION_RECEIPT, NotificationReceipt.class, new NotificationReceiptCodec());

    // Component connection and client authentication packets; AUTH_SUCCESS is registered further
    // down with the im2im group.
    registerPacket(PacketTypes.COMPONENT_CONNECT, ComponentConnect.class, new ComponentConnectCodec());
    registerPacket(PacketTypes.COMPONENT_CONNECT_RESULT, ComponentConnectResult.class, new ComponentConnectResultCodec());
    registerPacket(PacketTypes.CLIENT_AUTH, ClientAuthenticate.class, new ClientAuthenticateCodec());
    registerPacket(PacketTypes.AUTH_FAILED, AuthenticateFailed.class, new AuthenticateFailedCodec());

    // The generics of registerPacket tie the codec's type to the class given, so this codec
    // compiles as a PacketCodec for GetOfflineMessage.
    registerPacket(PacketTypes.GET_OFFLINE_MESSAGE, GetOfflineMessage.class, new SetMessageReceiverReadyCodec());
    registerPacket(PacketTypes.OFFLINE_MESSAGES, OfflineMessages.class, new OfflineMessagesCodec());

    // File negotiation and transfer authentication packets come in request and result pairs, each
    // pair registered under its own two type numbers.
    registerPacket(PacketTypes.NEGOTIATE_UPLOAD_FILE, NegotiateUploadFile.class, new NegotiateUploadFileCodec());
    registerPacket(PacketTypes.NEGOTIATE_UPLOAD_FILE_RESULT, NegotiateUploadFileResult.class, new NegotiateUploadFileResultCodec());
    registerPacket(PacketTypes.NEGOTIATE_DOWNLOAD_FILE, NegotiateDownloadFile.class, new NegotiateDownloadFileCodec());
    registerPacket(PacketTypes.NEGOTIATE_DOWNLOAD_FILE_RESULT, NegotiateDownloadFileResult.class, new NegotiateDownloadFileResultCodec());
    registerPacket(PacketTypes.TRANSFER_FILE_AUTH, TransferFileAuthenticate.class, new TransferFileAuthenticateCode());
    registerPacket(PacketTypes.TRANSFER_FILE_AUTH_RESULT, TransferFileAuthenticateResult.class,
        new TransferFileAuthenticateResultCode());

    //im2im packet
    registerPacket(PacketTypes.EXCHANGE_PACKET, ExchangePacket.class, new ExchangePacketCodec());
    // Lookups by number and by class are independent, so the grouping here does not affect which
    // codec a decoded type or an encoded class resolves to.
    registerPacket(PacketTypes.GET_FILE_INFO, GetFileInfoPacket.class, new GetFileInfoCodec());
    registerPacket(PacketTypes.FILE_INFO_RESULT, FileInfoResultPacket.class, new FileInfoResultCodec());
    registerPacket(PacketTypes.AUTH_SUCCESS, AuthenticateSuccess.class, new AuthenticateSuccessCodec());
    // FileUploadSuccess is reached through the TRANSFER_FILE_COMPLETE_RESULT type, so
    // getPacketType(FileUploadSuccess.class) returns that number.
    registerPacket(PacketTypes.TRANSFER_FILE_COMPLETE_RESULT, FileUploadSuccess.class, new FileUploadSuccessCodec());

    // Instance authentication and sub-node query packets, again as request and result pairs.
    registerPacket(PacketTypes.INSTANCE_AUTH, InstanceAuthPacket.class, new InstanceAuthPacketCodec());
    registerPacket(PacketTypes.INSTANCE_AUTH_RESULT, InstanceAuthResultPacket.class, new InstanceAuthResultPacketCodec());
    registerPacket(PacketTypes.GET_ALL_MY_SUB_NODE, GetAllMySubNodesPacket.class, new GetAllMySubNodesPacketCodec());
    registerPacket(PacketTypes.GET_ALL_MY_SUB_NODE_RESULT, GetAllMySubNodesResult.class, new GetAllMySubNodesResultCodec());

    // The one embedded extension goes into the separate embed tables, found through
    // getEmbedPacketCodec and getEmbedPacketType, and its id takes no slot in the 256-entry packet
    // array.
    registerEmbedPacket(EmbedPacketTypes.TRANSFER_FILE_IM2FTS_EXTENSION, TransferFileIm2FtsExtension.class,
        new TransferFileIm2FtsExtensionCode());
  }
}
