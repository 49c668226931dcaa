// Stand-in for the action server that GWAgent's triggers call (the gateway's
// GWDSM, another program, not part of this project). It reads each trigger
// message as StandardExecute and PersistentExecute send it, prints its fields,
// and answers with the result given on its command line.
//
//   java stubs/ActionServer.java PORT [ANSWER] [-p] [-wMILLIS]
//
//   ANSWER  1 proceed (the default), 2 no-execute, 3 fail,
//           3:CODE:TEXT  the 100 form: fail with this LDAP result code and text,
//           none         close the connection without an answer
//   -p      serve PersistentExecute's kept connection: each message ends with a
//           9-digit sequence, answered with those 9 digits and the result byte
//   -wMILLIS  wait so long before each answer

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class ActionServer {
    static String answer = "1";
    static boolean persistent = false;
    static long wait = 0;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("-p")) persistent = true;
            else if (args[i].startsWith("-w")) wait = Long.parseLong(args[i].substring(2));
            else answer = args[i];
        }
        System.out.println("action server listening on " + args[0] + ", answering " + answer);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            do {
                String[] f = readMessage(in);
                if (f == null) return;
                print(f);
                if (wait > 0) Thread.sleep(wait);
                if (answer.equals("none")) return;
                out.write(reply(persistent ? f[f.length - 2] : null));
                out.flush();
            } while (persistent);
        } catch (IOException | InterruptedException e) {
            System.out.println("connection ended: " + e);
        }
    }

    // Encoder framing: the length in 10 bytes (digits, then NULs), then NUL-terminated fields
    static String[] readMessage(DataInputStream in) throws IOException {
        byte[] length = new byte[10];
        int n = in.read(length);
        if (n == -1) return null;
        in.readFully(length, n, 10 - n);
        byte[] body = new byte[Integer.parseInt(new String(length, "ISO-8859-1").trim().replace("\0", ""))];
        in.readFully(body);
        return new String(body, "ISO-8859-1").split("\0", -1);   // the last field is empty
    }

    // Msg's fields: name, dn, when, op, class or DN, scope, arg, user, password, LDAP status,
    // debug, then the attribute count and for each: name, change type, before values, after values
    static void print(String[] f) {
        System.out.println("trigger " + f[0] + ": dn=" + f[1] + " when=" + f[2] + " op=" + f[3]
            + " classOrDn=" + f[4] + " scope=" + f[5] + " arg=" + f[6] + " user=" + f[7] + " status=" + f[9]);
        int i = 11;
        int count = i < f.length - (persistent ? 2 : 1) ? Integer.parseInt(f[i++]) : 0;
        for (int a = 0; a < count; a++) {
            StringBuilder line = new StringBuilder("  " + f[i++] + " change=" + f[i++]);
            for (String image : new String[] {" before=", " after="}) {
                int values = Integer.parseInt(f[i++]);
                line.append(image);
                for (int v = 0; v < values; v++, i += 2) line.append(v == 0 ? "" : "|").append(f[i + 1]);
            }
            System.out.println(line);
        }
    }

    // StandardExecute reads one result byte, or 100, the result, the LDAP code and a NUL-ended text;
    // Reader reads the 9-digit sequence and the result byte
    static byte[] reply(String sequence) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (sequence != null) b.write(sequence.getBytes("ISO-8859-1"));
        String[] a = answer.split(":", 3);
        if (a.length == 3 && sequence == null) {
            b.write(100);
            b.write(Integer.parseInt(a[0]));
            b.write(Integer.parseInt(a[1]));
            b.write(a[2].getBytes("ISO-8859-1"));
            b.write(0);
        } else {
            b.write(Integer.parseInt(a[0]));
        }
        return b.toByteArray();
    }
}
