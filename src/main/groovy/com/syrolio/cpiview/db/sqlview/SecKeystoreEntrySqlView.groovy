/*
 * Supplies the name and CREATE VIEW statement for v_sec_keystore_entry, which projects
 * security_keystore_entry under a key_ prefix. Most columns pass through unchanged. The four
 * timestamp columns hold text that wraps epoch milliseconds, and the view rewrites them as SQLite
 * datetime strings.
 */
package com.syrolio.cpiview.db.sqlview

import com.syrolio.cpiview.db.SqlView

class SecKeystoreEntrySqlView implements SqlView {
    @Override String name() { return "v_sec_keystore_entry" }
    /**
     * Each timestamp expression skips the first 6 characters and the last 2, casts what remains to
     * INTEGER and divides by 1000 with integer division, which drops the milliseconds. For
     * example, for /Date(1700000000000)/ (21 characters), substr(x, 7, 13) gives 1700000000000,
     * which becomes 1700000000 seconds, and datetime(..., 'unixepoch') returns UTC 'YYYY-MM-DD
     * HH:MM:SS' text. A NULL column yields NULL. Text that does not begin with digits casts to 0
     * and yields the epoch start.
     */
    @Override String ddl() { return """
        CREATE VIEW v_sec_keystore_entry AS
        SELECT
            s.tenant_id                        AS key_tenant_id,
            s.Hexalias                         AS key_hexalias,
            s.Alias                            AS key_alias,
            s.KeyType                          AS key_key_type,
            s.KeySize                          AS key_key_size,
            datetime(CAST(substr(s.ValidNotBefore, 7, length(s.ValidNotBefore) - 8) AS INTEGER) / 1000, 'unixepoch')    AS key_valid_not_before,
            datetime(CAST(substr(s.ValidNotAfter, 7, length(s.ValidNotAfter) - 8) AS INTEGER) / 1000, 'unixepoch')    AS key_valid_not_after,
            s.SerialNumber                     AS key_serial_number,
            s.SignatureAlgorithm               AS key_signature_algorithm,
            s.EllipticCurve                    AS key_elliptic_curve,
            s.Validity                         AS key_validity,
            s.SubjectDN                        AS key_subject_dn,
            s.IssuerDN                         AS key_issuer_dn,
            s.Version                          AS key_version,
            s.FingerprintSha1                  AS key_fingerprint_sha1,
            s.FingerprintSha256                AS key_fingerprint_sha256,
            s.FingerprintSha512                AS key_fingerprint_sha512,
            s.Type                             AS key_type,
            s.Owner                            AS key_owner,
            s.LastModifiedBy                   AS key_last_modified_by,
            datetime(CAST(substr(s.LastModifiedTime, 7, length(s.LastModifiedTime) - 8) AS INTEGER) / 1000, 'unixepoch')    AS key_last_modified_time,
            s.CreatedBy                        AS key_createdBy,
            datetime(CAST(substr(s.CreatedTime, 7, length(s.CreatedTime) - 8) AS INTEGER) / 1000, 'unixepoch')    AS key_created_time,     
            s.Status                           AS key_status
        FROM security_keystore_entry s
        ;
        """.stripIndent() }
}
