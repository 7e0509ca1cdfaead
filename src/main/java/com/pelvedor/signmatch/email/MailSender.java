package com.pelvedor.signmatch.email;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails a person their signature over SMTP. The server and the sender are JavaMail's settings,
 * read from the system properties: mail.smtp.host, mail.smtp.port and mail.from.
 */
public class MailSender {

    private String body = "";

    /**
     * Function to write the mail greeting the person and naming their signature file
     */
    public void setBody(String fullName, String fileName) {
        body = "Hi " + fullName + "!\n" +
                "Your signature is kept in the file below.\n\n\n" + fileName;
    }

    /**
     * Function to send the mail. Android forbids network on the main thread, where it is called,
     * so the mail goes out on another thread and this waits for it; a failure is thrown here.
     */
    public void sendMail(String subject, String recipient) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
        message.setFrom();
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        message.setSubject(subject);
        message.setText(body);

        FutureTask<Void> send = new FutureTask<>(() -> {
            Transport.send(message);
            return null;
        });
        new Thread(send).start();
        try {
            send.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }
}
