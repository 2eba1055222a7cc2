package B

/**
 * Result handler of the barcode capture screen, as DispatchRunnable (kind 5) reads it: [b] is the
 * capture manager ([Z1.m_2]) that receives a decoded result.
 */
class a_2(val b: Any)
