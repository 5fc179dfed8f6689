// Stand-in for the installer framework's signal that the user asked to go back to the previous panel.
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception
{
}
