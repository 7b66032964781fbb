package com.selmelia.base.wpcf.filter;

import com.selmelia.base.wpcf.message.AbstractMessage;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * wpcf编解码过滤器。每帧（整数均为大端）：
 * <pre>
 * int32 帧长（其后的字节数） | byte 标志（构造参数） | byte 类型 | bytes 序列号 | 各类型的字段
 * 1 CommonMessage   : int32 command, bytes body
 * 2 LoginMessage    : int32 loginType, str userName, str timestamp, bytes userSigh, bytes extendedInformation, str token
 * 3 LoginRespMessage: int32 status
 * 4 ActiveMessage, 5 ActiveRespMessage, 7 QuitRespMessage: 无
 * 6 QuitMessage     : int32 reason
 * </pre>
 * bytes为int32长度（-1表示null）加原始字节，str同bytes，内容为UTF-8。
 */
public class ProtocolFilter extends ProtocolCodecFilter {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** 帧长上限：消息体最多30720字节，另留登录信息等的余量 */
    private static final int MAX_FRAME_LENGTH = 30720 + 4096;

    public ProtocolFilter(byte flag) {
        super(new Encoder(flag), new Decoder(flag));
    }

    private static class Encoder extends ProtocolEncoderAdapter {
        private final byte flag;

        Encoder(byte flag) {
            this.flag = flag;
        }

        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
            AbstractMessage m = (AbstractMessage) message;
            IoBuffer buf = IoBuffer.allocate(64).setAutoExpand(true);
            buf.putInt(0);
            buf.put(flag);
            if (m instanceof CommonMessage) {
                buf.put((byte) 1);
                putBytes(buf, m.getSequence());
                buf.putInt(((CommonMessage) m).getCommand());
                putBytes(buf, ((CommonMessage) m).getBody());
            } else if (m instanceof LoginMessage) {
                LoginMessage lm = (LoginMessage) m;
                buf.put((byte) 2);
                putBytes(buf, m.getSequence());
                buf.putInt(lm.getLoginType());
                putString(buf, lm.getUserName());
                putString(buf, lm.getTimestamp());
                putBytes(buf, lm.getUserSigh());
                putBytes(buf, lm.getExtendedInformation());
                putString(buf, lm.getToken());
            } else if (m instanceof LoginRespMessage) {
                buf.put((byte) 3);
                putBytes(buf, m.getSequence());
                buf.putInt(((LoginRespMessage) m).getStatus());
            } else if (m instanceof ActiveMessage) {
                buf.put((byte) 4);
                putBytes(buf, m.getSequence());
            } else if (m instanceof ActiveRespMessage) {
                buf.put((byte) 5);
                putBytes(buf, m.getSequence());
            } else if (m instanceof QuitMessage) {
                buf.put((byte) 6);
                putBytes(buf, m.getSequence());
                buf.putInt(((QuitMessage) m).getReason());
            } else if (m instanceof QuitRespMessage) {
                buf.put((byte) 7);
                putBytes(buf, m.getSequence());
            } else {
                throw new IllegalArgumentException("Unknown message: " + m);
            }
            buf.putInt(0, buf.position() - 4);
            buf.flip();
            out.write(buf);
        }
    }

    private static class Decoder extends CumulativeProtocolDecoder {
        private final byte flag;

        Decoder(byte flag) {
            this.flag = flag;
        }

        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            if (!in.prefixedDataAvailable(4, MAX_FRAME_LENGTH)) {
                return false;
            }
            int length = in.getInt();
            int end = in.position() + length;
            if (in.get() != flag) {
                throw new ProtocolDecoderException("Bad frame flag");
            }
            byte kind = in.get();
            byte[] sequence = getBytes(in);
            AbstractMessage m;
            switch (kind) {
            case 1:
                CommonMessage cm = new CommonMessage();
                cm.setCommand(in.getInt());
                cm.setBody(getBytes(in));
                m = cm;
                break;
            case 2:
                LoginMessage lm = new LoginMessage();
                lm.setLoginType(in.getInt());
                lm.setUserName(getString(in));
                lm.setTimestamp(getString(in));
                lm.setUserSigh(getBytes(in));
                lm.setExtendedInformation(getBytes(in));
                lm.setToken(getString(in));
                m = lm;
                break;
            case 3:
                LoginRespMessage lrm = new LoginRespMessage();
                lrm.setStatus(in.getInt());
                m = lrm;
                break;
            case 4:
                m = new ActiveMessage();
                break;
            case 5:
                m = new ActiveRespMessage();
                break;
            case 6:
                QuitMessage qm = new QuitMessage();
                qm.setReason(in.getInt());
                m = qm;
                break;
            case 7:
                m = new QuitRespMessage();
                break;
            default:
                throw new ProtocolDecoderException("Unknown frame kind " + kind);
            }
            if (in.position() != end) {
                throw new ProtocolDecoderException("Bad frame length");
            }
            m.setSequence(sequence);
            out.write(m);
            return true;
        }
    }

    private static void putBytes(IoBuffer buf, byte[] bytes) {
        if (bytes == null) {
            buf.putInt(-1);
        } else {
            buf.putInt(bytes.length);
            buf.put(bytes);
        }
    }

    private static void putString(IoBuffer buf, String str) {
        putBytes(buf, str == null ? null : str.getBytes(UTF8));
    }

    private static byte[] getBytes(IoBuffer in) throws ProtocolDecoderException {
        int length = in.getInt();
        if (length < 0) {
            return null;
        }
        if (length > in.remaining()) {
            throw new ProtocolDecoderException("Bad field length");
        }
        byte[] bytes = new byte[length];
        in.get(bytes);
        return bytes;
    }

    private static String getString(IoBuffer in) throws ProtocolDecoderException {
        byte[] bytes = getBytes(in);
        return bytes == null ? null : new String(bytes, UTF8);
    }
}
