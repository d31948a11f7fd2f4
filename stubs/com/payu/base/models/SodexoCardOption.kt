// Stand-in for the gateway's base layer: a Sodexo meal card, typed in like any other card.
package com.payu.base.models

class SodexoCardOption : CardOption()
