package com.miravex.devicecommons.ctscommon.util.crypto;

import java.io.Console;

/**
 * This class provides basic set of encryption password utility task related to password
 */
public class EncryptPassword {
    
    private EncryptPassword() {}

    /**
     * Method to demonstrate basic functionality using console
     * @param args
     */
    public static void main(String[] args) {
        Console console = getConsole();

        if (checkConsole(console)) {
            System.out.println("Enter 1 to encrypt password | Enter 2 to validate password"); // NOPMD
            String choice = console.readLine();

            if ("1".equals(choice)) {
                encryptPassword(console);
            } else if ("2".equals(choice)) {
                checkPassword(console);
            } else {
                System.out.println("Invalid choice."); // NOPMD
            }
        }
    }

    /**
     * Method validate the encrypted password
     *
     * @param console
     */
    private static void checkPassword(Console console) {
        System.out.print("Enter encrypted password: "); // NOPMD
        String expEncrPwd = console.readLine();
        System.out.print("Enter password: "); // NOPMD
        String encryptedPass = SecurityUtil.encryptText(new String(console.readPassword()));

        if (expEncrPwd.equals(encryptedPass)) {
            System.out.println("Password matches"); // NOPMD
        } else {
            System.out.println("Password does not match."); // NOPMD
        }
    }

    /**
     * Method to encrypt the given password
     *
     * @param console
     */
    private static void encryptPassword(Console console) {
        System.out.print("Enter password: "); // NOPMD
        String password = new String(console.readPassword());
        System.out.print("Repeat password: "); // NOPMD
        String repassword = new String(console.readPassword());

        if (password.equals(repassword)) {
            String encryptedPassword = SecurityUtil.encryptText(password);
            System.out.printf("Encrypted Password: %s %n", encryptedPassword); // NOPMD
        } else {
            System.out.println("The passwords entered do not match."); // NOPMD
        }
    }

    private static Console getConsole() {
        return System.console();
    }

    /**
     * Method verifies whether the console is active or not
     *
     * @param console
     * @return true for active console
     */
    private static boolean checkConsole(Console console) {
        boolean isConsole = true;

        if (console == null) {
            System.out.println("No console: non-interactive mode!"); // NOPMD
            isConsole = false;
        }
        return isConsole;
    }
}
