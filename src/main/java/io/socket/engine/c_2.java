/*
 * Handles one kind of engine event for a manager k, with the kind fixed at construction; d_2
 * creates kinds 1 to 5 when the connection opens. In kind 1, a text frame is parsed character by
 * character into a jm.c_2 packet: type digit, optional attachment count, namespace, numeric id,
 * then JSON data. A byte array is instead appended to the packet waiting in decoder.b_3 until its
 * attachment count is reached. Finished packets go to the manager as "packet" through the af.j_2
 * callback in decoder.c, and are dropped while that callback is null.
 */
package io.socket.engine;

import app.media.codec.k2_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Engine event listener of a manager: 0 transport, 1 data, 2 ping, 3 pong, 4 error, otherwise close.
 */
public final class c_2 implements cm.a_2 {
    public final int a;
    public final k b_3;

    public c_2(k manager, int kind) {
        a = kind;
        b_3 = manager;
    }

    @Override
    public final void a(Object... args) {
        int kind = a;
        k manager = this.b_3;
        switch (kind) {
            case 0:
                manager.v("transport", args);
                return;

            case 1: {
                y9.a_2 decoder = manager.q;
                Object data = args[0];
                if (data instanceof String) {
                    String str = (String) data;
                    decoder.getClass();
                    int length = str.length();
                    int type;
                    // getNumericValue returns -1 for a non-digit and 10 or more for letters, so
                    // both fail the range check below and become a type-4 "parser error" packet;
                    // an empty string throws on charAt(0).
                    jm.c_2 packet = new jm.c_2(type = Character.getNumericValue(str.charAt(0)));
                    parse: {
                        if (type >= 0 && type <= 6) {
                            int i;
                            // attachment count of binary packets
                            if (5 == type || 6 == type) {
                                // Types 5 and 6 need a '-' ending the count: "51-[...]" puts 1
                                // into e and leaves i at 2, the index of the dash.
                                if (!str.contains("-") || length <= 1) {
                                    Logger logger = jm.b.a;
                                    packet = new jm.c_2(4, "parser error");
                                    break parse;
                                }
                                StringBuilder attachments = new StringBuilder();
                                i = 0;
                                while (true) {
                                    i++;
                                    if (str.charAt(i) == '-') {
                                        break;
                                    }
                                    attachments.append(str.charAt(i));
                                }
                                packet.e = Integer.parseInt(attachments.toString());
                            } else {
                                i = 0;
                            }

                            // look up namespace (if any)
                            if (length > 1 + i && '/' == str.charAt(1 + i)) {
                                StringBuilder namespace = new StringBuilder();
                                while (true) {
                                    char c = str.charAt(++i);
                                    if (',' == c) { break; }
                                    namespace.append(c);
                                    if (i + 1 == length) { break; }
                                }
                                packet.c = namespace.toString();
                            } else {
                                packet.c = "/";
                            }

                            // look up id (if any)
                            if (length > 1 + i && Character.getNumericValue(str.charAt(1 + i)) > -1) {
                                StringBuilder id = new StringBuilder();
                                while (true) {
                                    char c = str.charAt(i + 1);
                                    if (Character.getNumericValue(c) >= 0) {
                                        id.append(c);
                                        i++;
                                        if (i + 1 != length) {
                                            continue;
                                        }
                                    }
                                    try {
                                        packet.b = Integer.parseInt(id.toString());
                                        break;
                                    } catch (NumberFormatException e) {
                                        Logger logger = jm.b.a;
                                        packet = new jm.c_2(4, "parser error");
                                        break parse;
                                    }
                                }
                            }

                            // look up data (if any)
                            if (length > ++i) {
                                try {
                                    str.charAt(i);
                                    packet.d = new JSONTokener(str.substring(i)).nextValue();
                                } catch (JSONException e) {
                                    jm.b.a.log(Level.WARNING,
                                            "An error occured while retrieving data from JSONTokener", e);
                                    packet = new jm.c_2(4, "parser error");
                                    break parse;
                                }
                            }
                            Logger logger = jm.b.a;
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("decoded " + str + " as " + packet);
                            }
                        } else {
                            Logger logger = jm.b.a;
                            packet = new jm.c_2(4, "parser error");
                        }
                    }
                    // Error packets built above also take this branch, since their type is 4.
                    int packetType = packet.a;
                    if (5 != packetType && 6 != packetType) {
                        af.j_2 callback = (af.j_2) decoder.c;
                        if (callback != null) {
                            ((k) callback.b_3).v("packet", packet);
                        }
                    } else {
                        // The new reconstructor overwrites any one pending in decoder.b_3; a
                        // packet announcing zero attachments is emitted at once.
                        k2_2 reconstructor = new k2_2(25, false);
                        reconstructor.b_3 = packet;
                        reconstructor.c = new ArrayList<>();
                        decoder.b_3 = reconstructor;
                        if (((jm.c_2) reconstructor.b_3).e == 0) {
                            af.j_2 callback = (af.j_2) decoder.c;
                            if (callback != null) {
                                ((k) callback.b_3).v("packet", packet);
                            }
                        }
                    }
                } else if (data instanceof byte[]) {
                    byte[] buffer = (byte[]) data;
                    k2_2 reconstructor = (k2_2) decoder.b_3;
                    // Binary frames are accepted only while a reconstructor is pending; otherwise
                    // this exception escapes the listener.
                    if (reconstructor == null) {
                        throw new RuntimeException("got binary data when not reconstructing a packet");
                    }
                    ((ArrayList) reconstructor.c).add(buffer);
                    int size = ((ArrayList) reconstructor.c).size();
                    jm.c_2 packet = (jm.c_2) reconstructor.b_3;
                    // With e = 2, the first buffer leaves packet null and nothing is emitted. The
                    // second buffer lets jm.a_2.b combine packet.d with both buffers, sets e to -1
                    // and empties the reconstructor.
                    if (size == packet.e) {
                        ArrayList list = (ArrayList) reconstructor.c;
                        byte[][] buffers = (byte[][]) list.toArray(new byte[list.size()][]);
                        Logger logger = jm.a_2.a;
                        packet.d = jm.a_2.b(packet.d, buffers);
                        packet.e = -1;
                        reconstructor.b_3 = null;
                        reconstructor.c = new ArrayList<>();
                    } else {
                        packet = null;
                    }
                    if (packet != null) {
                        decoder.b_3 = null;
                        af.j_2 callback = (af.j_2) decoder.c;
                        if (callback != null) {
                            ((k) callback.b_3).v("packet", packet);
                        }
                    }
                }
                return;
            }

            case 2:
                manager.getClass();
                manager.j = new Date();
                manager.P("ping");
                return;

            case 3:
                // Milliseconds since the last recorded ping, e.g. a ping at 1000 and a pong at
                // 1250 give 250; 0 when no ping was seen.
                manager.P("pong", manager.j != null ? new Date().getTime() - manager.j.getTime() : 0L);
                return;

            case 4: {
                Object[] eventArgs = new Object[1];
                Exception e = (Exception) args[0];
                eventArgs[0] = e;
                manager.getClass();
                k.t.log(Level.FINE, "error", e);
                manager.P("error", eventArgs);
                return;
            }

            default: {
                Object[] eventArgs = {(String) args[0]};
                k.t.fine("onclose");
                manager.O();
                // g.c returns to 0 and s to 1 before "close" is emitted; d_2's error branch checks
                // the same g.c.
                manager.g.c = 0;
                manager.s = 1;
                manager.v("close", eventArgs);
                // S() runs only when b_3 is set and c is not.
                if (manager.b_3 && !manager.c) {
                    manager.S();
                }
                return;
            }
        }
    }
}
