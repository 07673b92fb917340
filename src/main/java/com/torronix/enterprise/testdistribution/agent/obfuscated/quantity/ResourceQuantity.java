package com.torronix.enterprise.testdistribution.agent.obfuscated.quantity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.torronix.enterprise.testdistribution.agent.obfuscated.quantity.ResourceQuantityException.ErrorType.MALFORMED;
import static com.torronix.enterprise.testdistribution.agent.obfuscated.quantity.ResourceQuantityException.ErrorType.TOO_LARGE;
import static java.math.BigDecimal.ZERO;
import static java.math.BigDecimal.valueOf;

/**
 * Represents a quantity of some resource.
 * <p>
 * The following forms are understood by {@link #parse(String)}:
 * <ul>
 *     <li><b>Plain numbers:</b> anything {@link BigDecimal} accepts, including a decimal exponent such as
 *     {@code 1e3}. An exponent cannot be combined with a unit suffix.</li>
 *     <li><b>Powers of 2:</b> {@code Ei}, {@code Gi}, {@code Ki}, {@code Mi}, {@code Pi}, {@code Ti}</li>
 *     <li><b>Powers of 10:</b> {@code n}, {@code u}, {@code m}, {@code k}, {@code M}, {@code G}, {@code T},
 *     {@code P}, {@code E}</li>
 * </ul>
 * This implementation does NOT support joining values with {@code +} or {@code -}, it's a parser for single
 * quantities.
 */
public final class ResourceQuantity implements Comparable {

    /**
     * A suffix is picked by endsWith, and the first one whose remaining text parses as a number
     * wins. Binary units multiply exactly, for example 2^10 = 1024. Decimal units only shift the
     * scale.
     */
    private static final List<Unit> UNITS = Arrays.asList(
        Unit.of("Ki", 2, 10),
        Unit.of("Mi", 2, 20),
        Unit.of("Gi", 2, 30),
        Unit.of("Ti", 2, 40),
        Unit.of("Pi", 2, 50),
        Unit.of("Ei", 2, 60),
        Unit.of("n", 10, -9),
        Unit.of("u", 10, -6),
        Unit.of("m", 10, -3),
        Unit.of("k", 10, 3),
        Unit.of("M", 10, 6),
        Unit.of("G", 10, 9),
        Unit.of("T", 10, 12),
        Unit.of("P", 10, 15),
        Unit.of("E", 10, 18)
    );

    private static BigDecimal parseNumber(String resourceQuantity) {
        // An empty string is rejected here. A bare unit such as "k" fails later because the empty
        // remainder cannot be parsed.
        if (resourceQuantity.isEmpty()) {
            throw MALFORMED.toException();
        }
        try {
            // Plain numbers, including exponents such as 1e3 and 5E-2, are accepted here, and no
            // suffix is tried.
            return new BigDecimal(resourceQuantity);
        } catch (NumberFormatException ignored) {
            // try to match suffix
            for (Unit unit : UNITS) {
                if (resourceQuantity.endsWith(unit.suffix)) {
                    String rest = resourceQuantity.substring(0, resourceQuantity.length() - unit.suffix.length());
                    BigDecimal number;
                    try {
                        number = new BigDecimal(rest);
                    } catch (NumberFormatException ignoredAgain) {
                        // try matching the next unit
                        continue;
                    }
                    // a decimal exponent may not be combined with a unit suffix
                    if (rest.toLowerCase(Locale.ROOT).contains("e")) {
                        throw MALFORMED.toException();
                    }
                    // Example: "1.5Ki" gives 1.5 × 1024 = 1536.0, which the constructor normalizes
                    // to 1536.
                    return unit.apply(number);
                }
            }
            throw MALFORMED.toException();
        }
    }

    private final BigDecimal value;

    @JsonCreator
    public ResourceQuantity(BigDecimal quantity) {
        // Only an upper bound is checked: Long.MAX_VALUE itself passes, anything larger fails, and
        // negatives pass.
        if (quantity.compareTo(valueOf(Long.MAX_VALUE)) > 0) {
            throw TOO_LARGE.toException();
        }
        this.value = normalize(quantity);
    }

    private static BigDecimal normalize(BigDecimal quantity) {
        // Removes trailing fractional zeros and gives whole numbers scale 0, so equal values are
        // equal. For example, 500m is 0.500 and becomes 0.5, 2.0 becomes 2, and 1k (1E+3) becomes
        // 1000, as 1000 given plainly is.
        BigDecimal stripped = quantity.stripTrailingZeros();
        return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
    }

    public ResourceQuantity(long quantity) {
        this(valueOf(quantity));
    }

    public ResourceQuantity(double quantity) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 stays 0.1. NaN or
        // infinity throws NumberFormatException.
        this(valueOf(quantity));
    }

    /**
     * Parses a resource quantity, given as a plain number or a number with a unit suffix.
     */
    @JsonCreator
    public static ResourceQuantity parse(String resourceQuantity) {
        return new ResourceQuantity(parseNumber(resourceQuantity));
    }

    @JsonValue
    public BigDecimal toBigDecimal() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceQuantity)) return false;
        ResourceQuantity that = (ResourceQuantity) o;
        // BigDecimal.equals also compares scale. compareValue compares only the numeric value.
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public int compareValue(ResourceQuantity o) {
        return value.compareTo(o.value);
    }

    public boolean isPositive() {
        return value.compareTo(ZERO) > 0;
    }

    public boolean isZero() {
        return value.compareTo(ZERO) == 0;
    }

    public boolean isNegative() {
        return value.compareTo(ZERO) < 0;
    }

    public boolean isInteger() {
        // Correct only because normalize has already stripped trailing zeros from fractional
        // values.
        return value.scale() <= 0;
    }

    @Override
    public String toString() {
        // toPlainString avoids exponent notation, so 1E+3 prints as 1000.
        return "ResourceQuantity{" + value.toPlainString() + '}';
    }

    @Override
    public int compareTo(Object o) {
        // A non-ResourceQuantity argument throws ClassCastException.
        return compareValue((ResourceQuantity) o);
    }

    private static final class DecimalUnit extends Unit {

        private final int exponent;

        DecimalUnit(String suffix, int exponent) {
            super(suffix);
            this.exponent = exponent;
        }

        @Override
        public BigDecimal apply(BigDecimal number) {
            // This is exact: only the scale changes, for example 5 with exponent 3 becomes 5E+3.
            return number.scaleByPowerOfTen(exponent);
        }

    }

    private static final class PowerUnit extends Unit {

        final BigDecimal factor;

        PowerUnit(String suffix, int base, int exponent) {
            super(suffix);
            // Computed once per unit. For example, base 2 with exponent 20 gives 1048576, exactly.
            this.factor = valueOf(base).pow(exponent);
        }

        @Override
        public BigDecimal apply(BigDecimal number) {
            return number.multiply(factor);
        }

    }

    private abstract static class Unit {

        final String suffix;

        Unit(String suffix) {
            this.suffix = suffix;
        }

        abstract BigDecimal apply(BigDecimal number);

        static Unit of(String suffix, int base, int exponent) {
            // Any base other than 10 becomes a PowerUnit.
            return base == 10
                ? new DecimalUnit(suffix, exponent)
                : new PowerUnit(suffix, base, exponent);
        }

    }

}
