/*
 * Converts between bytes and the standard Base64 alphabet (A-Z, a-z, 0-9, '+', '/') with '='
 * padding. A static initializer fills two tables shared by both directions: encodeTable maps a
 * 6-bit value to its character, and decodeTable maps an ASCII code to its 6-bit value, or -1.
 * encode packs each 3 bytes into 4 characters and pads the last partial group. decode drops
 * whitespace, checks every character against decodeTable and rebuilds the bytes, returning null
 * instead of throwing on malformed text.
 */
package org.altavo.java.util;

public final class Base64
{
    /**
     * Indexed by ASCII codes 0-127, where -1 marks any character outside the alphabet; lookups
     * only stay in range after isBase64Char has checked for a code below 128.
     */
    private static final byte[] decodeTable = new byte[128];
    private static final char[] encodeTable = new char[64];

    static
    {
        int i;
        for ( i = 0; i < 128; ++i )
        {
            decodeTable[i] = -1;
        }
        // 'A'-'Z' map to 0-25, lowercase to 26-51 and digits to 52-61; for example 'c' gives 99 -
        // 97 + 26 = 28.
        for ( i = 'Z'; i >= 'A'; --i )
        {
            decodeTable[i] = (byte) ( i - 'A' );
        }
        for ( i = 'z'; i >= 'a'; --i )
        {
            decodeTable[i] = (byte) ( i - 'a' + 26 );
        }
        for ( i = '9'; i >= '0'; --i )
        {
            decodeTable[i] = (byte) ( i - '0' + 52 );
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // The exact inverse of decodeTable, so encodeTable[28] is 'c'.
        for ( i = 0; i <= 25; i++ )
            encodeTable[i] = (char) ( 'A' + i );
        int j;
        i = 0;
        for ( j = 26; j <= 51; j++, i++ )
            encodeTable[j] = (char) ( 'a' + i );
        i = 0;
        for ( j = 52; j <= 61; j++, i++ )
            encodeTable[j] = (char) ( '0' + i );
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    private static boolean isPadding(char i)
    {
        return i == '=';
    }

    private static boolean isBase64Char(char i)
    {
        // The range test comes first so that a character with code 128 or more never indexes past
        // the table.
        return i < 128 && decodeTable[i] != -1;
    }

    /**
     * Null gives null and an empty array gives "". Each started 3-byte group yields 4 characters:
     * 5 bytes are 40 bits, one full triplet plus 16 bits, so the output is 8 characters.
     */
    public static String encode(byte[] encodedData)
    {
        if ( encodedData == null )
        {
            return null;
        }
        int lengDataBits = encodedData.length * 8;
        if ( lengDataBits == 0 )
        {
            return "";
        }
        int numberTriplets = lengDataBits / 24;
        int fewerThan24bits = lengDataBits % 24;
        int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
        char encodedData_Base64[] = new char[numberQuartet * 4];
        byte k, l, b1, b2, b3;
        int encodedIndex = 0;
        int dataIndex = 0;
        for(int i = 0; i < numberTriplets; i++)
        {
            b1 = encodedData[dataIndex++];
            b2 = encodedData[dataIndex++];
            b3 = encodedData[dataIndex++];
            // k keeps the low 2 bits of b1 and l the low 4 bits of b2; they become the high bits
            // of the second and third characters.
            l = (byte) (b2 & 0xf);
            k = (byte) (b1 & 3);
            // >> sign-extends, so for a negative byte the XOR clears the copied sign bits. For
            // example, b1 = 0xFF is -1, -1 >> 2 is still -1, and ^ 0xC0 leaves 0x3F, the top 6
            // bits of 0xFF.
            byte val1 = ( b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xc0);
            byte val2 = ( b2 & -128) == 0 ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xf0);
            byte val3 = ( b3 & -128) == 0 ? (byte) (b3 >> 6) : (byte) (b3 >> 6 ^ 0xfc);
            encodedData_Base64[encodedIndex++] = encodeTable[val1 & 0x3f];
            // Precedence makes this val2 | ((k << 4) & 0x3f). After the sign fix val2 is at most
            // 15, so the index stays within 0-63.
            encodedData_Base64[encodedIndex++] = encodeTable[val2 | (k << 4) & 0x3f];
            encodedData_Base64[encodedIndex++] = encodeTable[val3 | (l << 2) & 0x3f];
            encodedData_Base64[encodedIndex++] = encodeTable[b3 & 0x3f];
        }
        byte left;
        // One leftover byte gives two characters and "=="; two leftover bytes give three
        // characters and "=". For the single byte 0xFF, 0x3F gives '/' and 3 << 4 = 48 gives 'w',
        // so the result is "/w==".
        switch(fewerThan24bits)
        {
        case 8:
            b1 = encodedData[dataIndex];
            left = (byte) (b1 & 3);
            byte val1 = ((b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xc0));
            encodedData_Base64[encodedIndex++] = encodeTable[val1 & 0x3f];
            encodedData_Base64[encodedIndex++] = encodeTable[(left << 4) & 0x3f];
            encodedData_Base64[encodedIndex++] = '=';
            encodedData_Base64[encodedIndex++] = '=';
            break;
        case 16:
            b1 = encodedData[dataIndex];
            b2 = encodedData[dataIndex + 1];
            l = (byte) (b2 & 0xf);
            k = (byte) (b1 & 3);
            val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xc0);
            byte val2 = (b2 & -128) == 0 ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xf0);
            encodedData_Base64[encodedIndex++] = encodeTable[val1 & 0x3f];
            encodedData_Base64[encodedIndex++] = encodeTable[val2 | (k << 4) & 0x3f];
            encodedData_Base64[encodedIndex++] = encodeTable[(l << 2) & 0x3f];
            encodedData_Base64[encodedIndex++] = '=';
            break;
        }
        return new String(encodedData_Base64);
    }

    /**
     * Null gives null, and so does a string whose length without whitespace is not a multiple of
     * 4. An empty or all-whitespace string gives an empty array.
     */
    public static byte[] decode(String decodedData_Base64)
    {
        if ( decodedData_Base64 == null )
        {
            return null;
        }
        // toCharArray returns a new array, so compacting it in place leaves the caller's string
        // untouched.
        char decodedData_Base64_array[] = decodedData_Base64.toCharArray();
        if ( decodedData_Base64_array == null )
        {
            return null;
        }
        int tempLen = decodedData_Base64_array.length;
        int len = 0;
        // strip white space in place
        for ( int i = 0; i < tempLen; i++ )
        {
            // The flag is true for space, CR, LF and tab. Only other characters are shifted down
            // to index len, so len ends up as the number of characters kept.
            boolean Base64Char = decodedData_Base64_array[i] == ' ' || decodedData_Base64_array[i] == '\r' || decodedData_Base64_array[i] == '\n' || decodedData_Base64_array[i] == '\t';
            if ( !Base64Char )
            {
                decodedData_Base64_array[len++] = decodedData_Base64_array[i];
            }
        }
        if ( len % 4 != 0 )
        {
            return null;
        }
        int numberQuadruple = len / 4;
        if ( numberQuadruple == 0 )
        {
            return new byte[0];
        }
        // Sized for full groups; when the last group carries padding, a shorter array is built and
        // returned instead.
        byte decodedData[] = new byte[numberQuadruple * 3];
        int encodedIndex = 0;
        int dataIndex = 0;
        // Every group but the last must hold four alphabet characters, so an '=' here returns
        // null. Four values d1-d4 yield d1<<2|d2>>4, (d2&0xf)<<4|d3>>2 and d3<<6|d4; for example
        // "TWFu" (19, 22, 5, 46) gives 77, 97, 110.
        for ( int i = 0; i < numberQuadruple - 1; i++ )
        {
            char temp;
            if ( !isBase64Char( temp = decodedData_Base64_array[dataIndex++] ) )
            {
                return null;
            }
            if ( !isBase64Char( temp = decodedData_Base64_array[dataIndex++] ) )
            {
                return null;
            }
            if ( !isBase64Char( temp = decodedData_Base64_array[dataIndex++] ) )
            {
                return null;
            }
            if ( !isBase64Char( temp = decodedData_Base64_array[dataIndex++] ) )
            {
                return null;
            }
            byte data1 = decodeTable[decodedData_Base64_array[dataIndex - 4]];
            byte data2 = decodeTable[decodedData_Base64_array[dataIndex - 3]];
            byte data3 = decodeTable[decodedData_Base64_array[dataIndex - 2]];
            byte data4 = decodeTable[decodedData_Base64_array[dataIndex - 1]];
            decodedData[encodedIndex++] = (byte) (data1 << 2 | data2 >> 4);
            decodedData[encodedIndex++] = (byte) ( ( ( data2 & 0xf ) << 4 | ( data3 >> 2 ) & 0xf ) );
            decodedData[encodedIndex++] = (byte) (data3 << 6 | data4);
        }
        char temp;
        if ( !isBase64Char( temp = decodedData_Base64_array[dataIndex++] ) )
        {
            return null;
        }
        if ( !isBase64Char( temp = decodedData_Base64_array[dataIndex++] ) )
        {
            return null;
        }
        byte data1 = decodeTable[decodedData_Base64_array[dataIndex - 2]];
        byte data2 = decodeTable[decodedData_Base64_array[dataIndex - 1]];
        char fourth, third;
        // fourth is read from the group's third position and third from its fourth position.
        fourth = decodedData_Base64_array[dataIndex++];
        third = decodedData_Base64_array[dataIndex++];
        if ( !isBase64Char( fourth ) || !isBase64Char( third ) )
        {
            // Two pads mean a single byte, and the second character's low 4 bits must be zero.
            // "/w==" gives data2 = 48, whose low bits are 0, and 63<<2 | 3 = 0xFF.
            if ( isPadding( fourth ) && isPadding( third ) )
            {
                if ( ( data2 & 0xf ) != 0 )
                {
                    return null;
                }
                byte tempData[] = new byte[( numberQuadruple - 1 ) * 3 + 1];
                System.arraycopy( decodedData, 0, tempData, 0, ( numberQuadruple - 1 ) * 3 );
                tempData[encodedIndex] = (byte) (data1 << 2 | data2 >> 4);
                return tempData;

            }
            // One pad means two bytes, and the third character's low 2 bits must be zero. A pad
            // followed by an alphabet character falls through to null.
            if ( isBase64Char( fourth ) && isPadding( third ) )
            {
                byte data3 = decodeTable[fourth];
                if ( ( data3 & 3 ) != 0 )
                {
                    return null;
                }
                byte tempData[] = new byte[( numberQuadruple - 1 ) * 3 + 2];
                System.arraycopy( decodedData, 0, tempData, 0, ( numberQuadruple - 1 ) * 3 );
                tempData[encodedIndex] = (byte) (data1 << 2 | data2 >> 4);
                tempData[encodedIndex + 1] = (byte) ( ( ( data2 & 0xf ) << 4 | ( data3 >> 2 ) & 0xf ) );
                return tempData;
            }

            return null;
        }

        byte data3 = decodeTable[fourth];
        byte data4 = decodeTable[third];
        decodedData[encodedIndex++] = (byte) (data1 << 2 | data2 >> 4);
        decodedData[encodedIndex++] = (byte) ( ( ( data2 & 0xf ) << 4 | ( data3 >> 2 ) & 0xf ) );
        decodedData[encodedIndex++] = (byte) (data3 << 6 | data4);

        return decodedData;

    }
}
