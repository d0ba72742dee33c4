// Stand-in for Vault's EconomyResponse: the amount moved, the balance after it, and whether it worked.
package net.milkbowl.vault.economy;

public record EconomyResponse(double amount, double balance, boolean transactionSuccess) { }
