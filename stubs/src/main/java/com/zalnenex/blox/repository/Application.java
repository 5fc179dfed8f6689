// Stand-in for the application server's repository Application: an application the server's admin knows.
package com.zalnenex.blox.repository;

public interface Application {
}
