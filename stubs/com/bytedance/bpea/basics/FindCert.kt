/*
 * Stand-in for the permission framework's cert lookup: the cert for a token and dataflow id.
 */
package com.bytedance.bpea.basics

fun findCert(token: String, dataflowId: Int): Cert = Cert(token, dataflowId)
