/*
 * Holds one protocol message (type number, version, timestamp, text, payload and an optional
 * extension) and converts it to and from the z_2 form. Actions build it through the five-argument
 * constructor. Received bytes go through the byte-array constructor, which reads the header fields
 * and picks the payload accessor matching the type. toProto reverses this, casting payload to the
 * class its type number requires, so type and payload must stay in step. TEXTS supplies the labels
 * used in log lines and toString.
 */
package app.message;

import cn.jpush.a.a.ab_2;
import cn.jpush.a.a.ad_2;
import cn.jpush.a.a.af_2;
import cn.jpush.a.a.ai_2;
import cn.jpush.a.a.ak_2;
import cn.jpush.a.a.am_2;
import cn.jpush.a.a.aq_2;
import cn.jpush.a.a.as_2;
import cn.jpush.a.a.au_2;
import cn.jpush.a.a.aw_2;
import cn.jpush.a.a.ay_2;
import cn.jpush.a.a.ba_2;
import cn.jpush.a.a.bc_2;
import cn.jpush.a.a.be_2;
import cn.jpush.a.a.bi_2;
import cn.jpush.a.a.bl_2;
import cn.jpush.a.a.bn_2;
import cn.jpush.a.a.bp;
import cn.jpush.a.a.z_2;

public final class Packet {
  /**
   * Ten decoded labels: index 0 serves toProto's unknown-type log, 1 to 7 serve toString, and 8
   * and 9 serve the constructor's unknown-type message.
   */
  private static final String[] TEXTS = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
  };

  int type;

  int version;

  long timestamp;

  String text;

  /**
   * Its runtime class must match what toProto casts to for the type, or a ClassCastException
   * follows; for type 4 that class is be_2.
   */
  Object payload;

  /**
   * Copied from received bytes whatever the type, and reattached by toProto when not null.
   */
  af_2 extension;

  /**
   * Stays at -1 until set, which hides both it and extra in toString.
   */
  int subCode = -1;

  String extra;

  // 按位置异或还原字符串
  private static String decode(String encoded) {
    // Same position-keyed XOR scheme as in Action, but with its own five keys.
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 73;
          break;
        case 1:
          key = 54;
          break;
        case 2:
          key = 1;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 40;
          break;
      }
      chars[index] = (char) (key ^ chars[index]);
    }
    return new String(chars).intern();
  }

  public Packet(int type, int version, long timestamp, String text, Object payload) {
    this.type = type;
    this.version = 1;
    this.timestamp = timestamp;
    this.text = text;
    this.payload = payload;
  }

  /**
   * Declares j_2, which callers must catch or pass on.
   */
  public Packet(byte[] bytes) throws com.google.protobuf.jpush.j_2 {
    z_2 message = z_2.a(bytes);
    ad_2 header = message.c();
    ab_2 body = message.e();
    this.type = header.c();
    this.version = header.e();
    this.timestamp = header.g();
    // Without that header field, text stays null.
    if (header.i() != null) this.text = header.i().b();

    // Read before the type switch, so the extension is kept even when the type is unknown.
    extension = body.M();

    // Covers types 1 to 16, 18, 19, 23 and 31 to 36, including 13 to 16, which Action.create
    // cannot produce.
    switch (type) {
      case 1:
        payload = body.c();
        break;
      case 2:
        payload = body.e();
        break;
      case 3:
        payload = body.g();
        break;
      case 4:
        payload = body.i();
        break;
      case 5:
        payload = body.k();
        break;
      case 6:
        payload = body.m();
        break;
      case 7:
        payload = body.o();
        break;
      case 8:
        payload = body.q();
        break;
      case 9:
        payload = body.s();
        break;
      case 10:
        payload = body.u();
        break;
      case 11:
        payload = body.w();
        break;
      case 12:
        payload = body.y();
        break;
      case 13:
        payload = body.A();
        break;
      case 14:
        payload = body.C();
        break;
      case 15:
        payload = body.E();
        break;
      case 16:
        payload = body.G();
        break;
      case 18:
        payload = body.I();
        break;
      case 19:
        payload = body.K();
        break;
      case 23:
        payload = body.O();
        break;

      case 31:
        payload = body.Q();
        break;
      case 32:
        payload = body.S();
        break;
      case 33:
        payload = body.U();
        break;
      case 34:
        payload = body.W();
        break;
      case 35:
        payload = body.Y();
        break;
      case 36:
        payload = body.aa();
        break;

      // Other types print TEXTS[9], TEXTS[8] and the type number, and leave payload null.
      default: {
        String message1 = TEXTS[8];
        message1 = message1 + this.type;
        System.out.println(TEXTS[9] + message1);
        payload = null;
      }
    }
  }

  public final z_2 toProto() {
    cn.jpush.a.a.g_2 header = ad_2.o().a(this.type).b(version).a(timestamp);
    // Null text and text that is blank after trimming, such as three spaces, are both left out of
    // the header.
    if (this.text != null && !"".equalsIgnoreCase(this.text.trim())) {
      header.a(com.google.protobuf.jpush.d_2.a(this.text));
    }

    cn.jpush.a.a.c_2 message = z_2.g().a(header.a());

    // These local copies shadow the fields for the rest of the method.
    int type = this.type;
    Object payload = this.payload;

    af_2 extension = this.extension;
    cn.jpush.a.a.e_2 body = ab_2.ad();

    if (extension != null) {
      body.a(extension);
    }

    // A null payload skips the switch, so the body carries at most the extension.
    if (payload != null) {
      switch (type) {
        case 1:
          body.a((bl_2) payload);
          break;
        case 2:
          body.a((bn_2) payload);
          break;
        case 3:
          body.a((bi_2) payload);
          break;
        case 4:
          body.a((be_2) payload);
          break;
        case 5:
          body.a((cn.jpush.a.a.d_2) payload);
          break;
        case 6:
          body.a((cn.jpush.a.a.h_2) payload);
          break;

        case 7:
          body.a((cn.jpush.a.a.j_2) payload);
          break;

        case 8:
          body.a((cn.jpush.a.a.o_2) payload);
          break;

        case 9:
          body.a((cn.jpush.a.a.s_2) payload);
          break;

        case 10:
          body.a((cn.jpush.a.a.m_2) payload);
          break;

        case 11:
          body.a((cn.jpush.a.a.q_2) payload);
          break;

        case 12:
          body.a((cn.jpush.a.a.u_2) payload);
          break;

        case 13:
          body.a((ba_2) payload);
          break;

        case 14:
          body.a((aq_2) payload);
          break;

        case 15:
          body.a((bc_2) payload);
          break;

        case 16:
          body.a((ay_2) payload);
          break;

        case 18:
          body.a((cn.jpush.a.a.b_2) payload);
          break;

        case 19:
          body.a((cn.jpush.a.a.f_2) payload);
          break;

        case 23:
          body.a((bp) payload);
          break;

        case 31:
          body.a((am_2) payload);
          break;

        case 32:
          body.a((aw_2) payload);
          break;

        case 33:
          body.a((ak_2) payload);
          break;

        case 34:
          body.a((au_2) payload);
          break;

        case 35:
          body.a((ai_2) payload);
          break;

        case 36:
          body.a((as_2) payload);
          break;

        // An unmatched type with a payload is logged through util.ActivityLauncher and the payload
        // is dropped.
        default:
          util.ActivityLauncher.log(TEXTS[0] + type);
      }
    }

    // The finished body is attached to the message that already holds the header.
    return message.a(body.a()).a();
  }

  public final int getType() {
    return type;
  }

  @Override
  public final String toString() {
    String result = TEXTS[1];
    // Labels 1, 2, 4 and 7 go around type, version, timestamp and text; index 3 prefixes the
    // payload, 6 the subCode and 5 the extra.
    result = result + this.type + TEXTS[2] + this.version + TEXTS[4] + this.timestamp + TEXTS[7];
    result = result + this.text;
    if (this.subCode >= 0) result = result + TEXTS[6] + this.subCode;
    // extra appears only when subCode is also shown.
    if (this.subCode >= 0 && this.extra != null) result = result + TEXTS[5] + this.extra;
    result = result + (this.payload == null ? "" : TEXTS[3] + this.payload.toString());
    return result;
  }
}
